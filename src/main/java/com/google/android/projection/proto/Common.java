/*
 * Defines two protocol buffer message types, PhoneInfo with four optional string fields and
 * HeadUnitInfo with eight, each with a Builder and a wire-format parser. Bytes come in through the
 * static parseFrom methods or Builder.mergeFrom, and both end in the private stream constructor
 * via PARSER. Data goes out through writeTo, sized by getSerializedSize; both emit only fields
 * whose presence bit is set, followed by any unknown fields. Every string slot holds either a
 * String or a UTF-8 ByteString and converts lazily when read. Descriptors and accessor tables are
 * statics of the outer class, filled by its static initializer by message index.
 */
package com.google.android.projection.proto;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Holds the file-level descriptor and, for each message, its descriptor and reflective accessor
 * table, which the nested classes read from these statics. The private constructor means the class
 * is never instantiated, so it serves only as a namespace.
 */
public final class Common {
    /**
     * Built once at class load from the embedded serialized schema. The empty array means it
     * depends on no other descriptor files. The static block at the end indexes this descriptor's
     * message types, so the order of messages inside it decides which index belongs to PhoneInfo
     * and which to HeadUnitInfo.
     */
    private static Descriptors.FileDescriptor descriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(new String[]{"\n\014common.proto\022\006common\"r\n\tPhoneInfo\022\023\n\013instance_id\030\001 \001(\t\022 \n\030connectivity_lifetime_id\030\002 \001(\t\022\023\n\013device_name\030\003 \001(\t\022\031\n\021bluetooth_address\030\004 \001(\t\"\304\001\n\014HeadUnitInfo\022\014\n\004make\030\001 \001(\t\022\r\n\005model\030\002 \001(\t\022\014\n\004year\030\003 \001(\t\022\022\n\nvehicle_id\030\004 \001(\t\022\026\n\016head_unit_make\030\005 \001(\t\022\027\n\017head_unit_model\030\006 \001(\t\022 \n\030head_unit_software_build\030\007 \001(\t\022\"\n\032head_unit_software_version\030\010 \001(\tB-\n#com.google.android.projection.protoB\006Common"}, new Descriptors.FileDescriptor[0]);
    /**
     * Final statics assigned only in the static block at the end of the class, after descriptor
     * itself has been built; getDescriptor and internalGetFieldAccessorTable in the nested types
     * return these.
     */
    private static final Descriptors.Descriptor internal_static_common_HeadUnitInfo_descriptor;
    /**
     * Binds descriptor fields to the typed accessor methods by name for reflective access;
     * ensureFieldAccessorsInitialized resolves the bindings on first use rather than at class
     * load.
     */
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_common_HeadUnitInfo_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_common_PhoneInfo_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_common_PhoneInfo_fieldAccessorTable;

    /**
     * Widens to the lite registry type and forwards, so both overloads behave identically.
     */
    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    /**
     * Leaves the registry unchanged, because the body adds nothing to it.
     */
    public static void registerAllExtensions(ExtensionRegistryLite extensionRegistryLite) {
    }

    private Common() {
    }

    /**
     * Message with four optional string fields numbered 1 to 4. Bits 1, 2, 4 and 8 of bitField0_
     * record the presence of instanceId, connectivityLifetimeId, deviceName and bluetoothAddress.
     * Field values are fixed once built, though getters may swap a slot between its String and
     * ByteString forms.
     */
    public static final class PhoneInfo extends GeneratedMessageV3 implements PhoneInfoOrBuilder {
        /**
         * Wire field numbers. A length-delimited field's tag is its number times 8 plus wire type
         * 2, so these numbers give the tags 10, 18, 26 and 34 that the stream constructor matches.
         */
        public static final int BLUETOOTH_ADDRESS_FIELD_NUMBER = 4;
        public static final int CONNECTIVITY_LIFETIME_ID_FIELD_NUMBER = 2;
        public static final int DEVICE_NAME_FIELD_NUMBER = 3;
        public static final int INSTANCE_ID_FIELD_NUMBER = 1;
        private static final long serialVersionUID = 0;
        /**
         * Each slot is volatile because getters replace a String with a ByteString, or the
         * reverse, after construction, and the replacement written by one thread must be visible
         * to another thread's read.
         */
        private volatile Object bluetoothAddress_;
        private volatile Object connectivityLifetimeId_;
        private volatile Object deviceName_;
        private volatile Object instanceId_;
        /**
         * Memo for isInitialized: -1 means not yet computed, 1 means true, 0 means false; both
         * constructors start it at -1.
         */
        private byte memoizedIsInitialized;
        /**
         * Presence bits, one per field in field-number order. A field whose bit is clear still
         * holds "" but is skipped by writeTo, getSerializedSize, equals and hashCode, so it
         * behaves as absent.
         */
        private int bitField0_;
        /**
         * Shared empty message with every slot "" and no bits set. newBuilder starts from it, and
         * Builder.mergeFrom recognises it by identity as having nothing to merge.
         */
        private static final PhoneInfo DEFAULT_INSTANCE = new PhoneInfo();
        @Deprecated
        public static final Parser<PhoneInfo> PARSER = new AbstractParser<PhoneInfo>() {
            @Override
            public PhoneInfo parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new PhoneInfo(input, extensionRegistry);
            }
        };

        /**
         * Used by Builder.buildPartial, which fills the slots and bitField0_ directly after the
         * superclass constructor takes the builder's unknown fields.
         */
        private PhoneInfo(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
        }

        /**
         * Every slot starts as the empty string rather than null, so getters can cast without a
         * null check and an absent field reads as "".
         */
        private PhoneInfo() {
            this.memoizedIsInitialized = -1;
            this.instanceId_ = "";
            this.connectivityLifetimeId_ = "";
            this.deviceName_ = "";
            this.bluetoothAddress_ = "";
        }

        @Override
        public Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
            return new PhoneInfo();
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        /**
         * Reads tags until end of input or until parseUnknownField reports an end-group tag,
         * filling one slot per known tag. A repeated tag overwrites the earlier value, so the last
         * occurrence wins. Strings are kept as raw ByteString without UTF-8 validation; decoding
         * happens later in the getters.
         */
        private PhoneInfo(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            // Fails fast with NullPointerException on a null registry, before any input is
            // consumed.
            Objects.requireNonNull(extensionRegistry);
            // Collects unrecognised fields so they survive a parse-and-serialize round trip; it is
            // built into unknownFields in the finally block.
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    // readTag returns 0 when the input is exhausted, which is the normal way this
                    // loop ends.
                    int tag = input.readTag();
                    if (tag == 0) {
                        done = true;
                    } else if (tag == 10) {
                        // Tag 10 is field 1 with wire type 2; the raw bytes are stored and bit 1
                        // marks instanceId as present.
                        ByteString bs = input.readBytes();
                        this.bitField0_ |= 1;
                        this.instanceId_ = bs;
                    } else if (tag == 18) {
                        ByteString bs = input.readBytes();
                        this.bitField0_ |= 2;
                        this.connectivityLifetimeId_ = bs;
                    } else if (tag == 26) {
                        ByteString bs = input.readBytes();
                        this.bitField0_ |= 4;
                        this.deviceName_ = bs;
                    } else if (tag == 34) {
                        ByteString bs = input.readBytes();
                        this.bitField0_ |= 8;
                        this.bluetoothAddress_ = bs;
                    } else if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                        done = true;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Attaches the partly filled message so callers such as Builder.mergeFrom can
                // still recover the fields read before the error.
                e.setUnfinishedMessage(this);
                throw e;
            } catch (IOException e) {
                // Other I/O failures are wrapped so that this constructor throws only
                // InvalidProtocolBufferException, again carrying the partial message.
                throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
            } finally {
                // Runs on success and on failure alike, so even a partial message ends with a
                // built unknown-field set rather than the initial null.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        /**
         * Static shortcut to the descriptor the outer static block bound to index 0 of the file's
         * message types.
         */
        public static final Descriptors.Descriptor getDescriptor() {
            return internal_static_common_PhoneInfo_descriptor;
        }

        @Override
        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            GeneratedMessageV3.FieldAccessorTable fieldAccessorTable = internal_static_common_PhoneInfo_fieldAccessorTable;
            fieldAccessorTable.ensureFieldAccessorsInitialized(PhoneInfo.class, Builder.class);
            return fieldAccessorTable;
        }

        /**
         * Bit 1 is set by the parser on tag 10, by setInstanceId or setInstanceIdBytes, and by
         * merges. When it is clear, getInstanceId still returns "".
         */
        public boolean hasInstanceId() {
            return (this.bitField0_ & 1) != 0;
        }

        @Override
        public String getInstanceId() {
            Object ref = this.instanceId_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.instanceId_ = s;
            }
            return s;
        }

        @Override
        public ByteString getInstanceIdBytes() {
            Object ref = this.instanceId_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.instanceId_ = b;
                return b;
            }
            return (ByteString) ref;
        }

        /**
         * Bit 2 tracks presence of field 2, which the parser sets on tag 18.
         */
        public boolean hasConnectivityLifetimeId() {
            return (this.bitField0_ & 2) != 0;
        }

        @Override
        public String getConnectivityLifetimeId() {
            Object ref = this.connectivityLifetimeId_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.connectivityLifetimeId_ = s;
            }
            return s;
        }

        @Override
        public ByteString getConnectivityLifetimeIdBytes() {
            Object ref = this.connectivityLifetimeId_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.connectivityLifetimeId_ = b;
                return b;
            }
            return (ByteString) ref;
        }

        /**
         * Bit 4 tracks presence of field 3, set by the parser on tag 26.
         */
        public boolean hasDeviceName() {
            return (this.bitField0_ & 4) != 0;
        }

        @Override
        public String getDeviceName() {
            Object ref = this.deviceName_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.deviceName_ = s;
            }
            return s;
        }

        @Override
        public ByteString getDeviceNameBytes() {
            Object ref = this.deviceName_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.deviceName_ = b;
                return b;
            }
            return (ByteString) ref;
        }

        /**
         * Bit 8 tracks presence of field 4, set by the parser on tag 34.
         */
        public boolean hasBluetoothAddress() {
            return (this.bitField0_ & 8) != 0;
        }

        @Override
        public String getBluetoothAddress() {
            Object ref = this.bluetoothAddress_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.bluetoothAddress_ = s;
            }
            return s;
        }

        @Override
        public ByteString getBluetoothAddressBytes() {
            Object ref = this.bluetoothAddress_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.bluetoothAddress_ = b;
                return b;
            }
            return (ByteString) ref;
        }

        @Override
        public final boolean isInitialized() {
            byte b = this.memoizedIsInitialized;
            if (b == 1) {
                return true;
            }
            if (b == 0) {
                return false;
            }
            this.memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if ((this.bitField0_ & 1) != 0) {
                GeneratedMessageV3.writeString(output, 1, this.instanceId_);
            }
            if ((this.bitField0_ & 2) != 0) {
                GeneratedMessageV3.writeString(output, 2, this.connectivityLifetimeId_);
            }
            if ((this.bitField0_ & 4) != 0) {
                GeneratedMessageV3.writeString(output, 3, this.deviceName_);
            }
            if ((this.bitField0_ & 8) != 0) {
                GeneratedMessageV3.writeString(output, 4, this.bluetoothAddress_);
            }
            this.unknownFields.writeTo(output);
        }

        @Override
        public int getSerializedSize() {
            int i = this.memoizedSize;
            if (i != -1) {
                return i;
            }
            int size = 0;
            if ((this.bitField0_ & 1) != 0) {
                size = 0 + GeneratedMessageV3.computeStringSize(1, this.instanceId_);
            }
            if ((this.bitField0_ & 2) != 0) {
                size += GeneratedMessageV3.computeStringSize(2, this.connectivityLifetimeId_);
            }
            if ((this.bitField0_ & 4) != 0) {
                size += GeneratedMessageV3.computeStringSize(3, this.deviceName_);
            }
            if ((this.bitField0_ & 8) != 0) {
                size += GeneratedMessageV3.computeStringSize(4, this.bluetoothAddress_);
            }
            // Unknown fields are counted too, matching what writeTo emits after the known fields.
            int serializedSize = size + this.unknownFields.getSerializedSize();
            this.memoizedSize = serializedSize;
            return serializedSize;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof PhoneInfo)) {
                return super.equals(obj);
            }
            final PhoneInfo other = (PhoneInfo) obj;
            // Presence must match first; for example, one side with instanceId set to "" and the
            // other without it are unequal, although both getters return "".
            if (!hasInstanceId() != !other.hasInstanceId()) {
                return false;
            }
            // Each nested step compares one field's value, then checks presence of the next field,
            // in field-number order, before descending.
            if ((!hasInstanceId() || getInstanceId().equals(other.getInstanceId())) && hasConnectivityLifetimeId() == other.hasConnectivityLifetimeId()) {
                if ((!hasConnectivityLifetimeId() || getConnectivityLifetimeId().equals(other.getConnectivityLifetimeId())) && hasDeviceName() == other.hasDeviceName()) {
                    if ((!hasDeviceName() || getDeviceName().equals(other.getDeviceName())) && hasBluetoothAddress() == other.hasBluetoothAddress()) {
                        if ((!hasBluetoothAddress() || getBluetoothAddress().equals(other.getBluetoothAddress())) && this.unknownFields.equals(other.unknownFields)) {
                            return true;
                        }
                        return false;
                    }
                    return false;
                }
                return false;
            }
            return false;
        }

        @Override
        public int hashCode() {
            int i = this.memoizedHashCode;
            if (i != 0) {
                return i;
            }
            // The seed 779, which equals 41 times 19, is added to the descriptor's hash, so
            // messages of different types with equal fields still tend to hash apart.
            int hash = 779 + getDescriptor().hashCode();
            if (hasInstanceId()) {
                // For a present field with value hash h, hash becomes
                // ((hash*37)+fieldNumber)*53+h; int arithmetic wraps silently on overflow.
                hash = (((hash * 37) + 1) * 53) + getInstanceId().hashCode();
            }
            if (hasConnectivityLifetimeId()) {
                hash = (((hash * 37) + 2) * 53) + getConnectivityLifetimeId().hashCode();
            }
            if (hasDeviceName()) {
                hash = (((hash * 37) + 3) * 53) + getDeviceName().hashCode();
            }
            if (hasBluetoothAddress()) {
                hash = (((hash * 37) + 4) * 53) + getBluetoothAddress().hashCode();
            }
            // The running hash is multiplied by 29 before the unknown fields are folded in, so
            // messages differing only in unknown fields usually hash differently.
            int hash2 = (hash * 29) + this.unknownFields.hashCode();
            this.memoizedHashCode = hash2;
            return hash2;
        }

        /**
         * The ByteBuffer, ByteString and byte[] overloads parse the whole input as one message
         * through PARSER, throwing InvalidProtocolBufferException on malformed data.
         */
        public static PhoneInfo parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PhoneInfo parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static PhoneInfo parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PhoneInfo parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static PhoneInfo parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PhoneInfo parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        /**
         * parseWithIOException lets an IOException from the stream itself surface as that
         * IOException, rather than as a protocol error.
         */
        public static PhoneInfo parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static PhoneInfo parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        /**
         * Reads a varint length prefix and then exactly that many bytes, so several messages can
         * be read back to back from one stream; it returns null when the stream is already at its
         * end.
         */
        public static PhoneInfo parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static PhoneInfo parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        /**
         * Reads from the coded stream's current position until its end or an end-group tag.
         */
        public static PhoneInfo parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static PhoneInfo parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Goes through toBuilder on DEFAULT_INSTANCE, which takes the shortcut that returns a
         * fresh empty Builder.
         */
        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        /**
         * Starts empty and copies only the prototype's present fields and its unknown fields, via
         * Builder.mergeFrom.
         */
        public static Builder newBuilder(PhoneInfo prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        @Override
        public Builder toBuilder() {
            if (this == DEFAULT_INSTANCE) {
                return new Builder();
            }
            return new Builder().mergeFrom(this);
        }

        @Override
        public Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new Builder(parent);
        }

        /**
         * Mutable counterpart of PhoneInfo with its own bitField0_ and Object slots mirroring the
         * message. Setters set a bit and store a value, clearers reset both, and buildPartial
         * copies everything into a new PhoneInfo. The slots here are plain fields, unlike the
         * volatile ones in the message.
         */
        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements PhoneInfoOrBuilder {
            /**
             * Same bit layout as PhoneInfo.bitField0_: bits 1, 2, 4 and 8 for fields 1 to 4.
             */
            private int bitField0_;
            /**
             * Starting as "" rather than null means buildPartial always hands the message a
             * non-null slot, even for fields never set.
             */
            private Object instanceId_ = "";
            private Object connectivityLifetimeId_ = "";
            private Object deviceName_ = "";
            private Object bluetoothAddress_ = "";

            /**
             * Same descriptor as PhoneInfo.getDescriptor, read straight from the outer class.
             */
            public static final Descriptors.Descriptor getDescriptor() {
                return Common.internal_static_common_PhoneInfo_descriptor;
            }

            @Override
            public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                GeneratedMessageV3.FieldAccessorTable fieldAccessorTable = Common.internal_static_common_PhoneInfo_fieldAccessorTable;
                fieldAccessorTable.ensureFieldAccessorsInitialized(PhoneInfo.class, Builder.class);
                return fieldAccessorTable;
            }

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                // Passes the parent to the superclass, which uses it when onChanged or onBuilt
                // run.
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                boolean unused = GeneratedMessageV3.alwaysUseFieldBuilders;
            }

            @Override
            public Builder clear() {
                super.clear();
                this.instanceId_ = "";
                this.bitField0_ &= -2;
                this.connectivityLifetimeId_ = "";
                this.bitField0_ &= -3;
                this.deviceName_ = "";
                this.bitField0_ &= -5;
                this.bluetoothAddress_ = "";
                this.bitField0_ &= -9;
                return this;
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return Common.internal_static_common_PhoneInfo_descriptor;
            }

            @Override
            public PhoneInfo getDefaultInstanceForType() {
                return PhoneInfo.getDefaultInstance();
            }

            @Override
            public PhoneInfo build() {
                PhoneInfo result = buildPartial();
                if (result.isInitialized()) {
                    return result;
                }
                throw AbstractMessage.Builder.newUninitializedMessageException(result);
            }

            @Override
            public PhoneInfo buildPartial() {
                PhoneInfo result = new PhoneInfo(this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                if ((from_bitField0_ & 1) != 0) {
                    to_bitField0_ = 0 | 1;
                }
                result.instanceId_ = this.instanceId_;
                if ((from_bitField0_ & 2) != 0) {
                    to_bitField0_ |= 2;
                }
                result.connectivityLifetimeId_ = this.connectivityLifetimeId_;
                if ((from_bitField0_ & 4) != 0) {
                    to_bitField0_ |= 4;
                }
                result.deviceName_ = this.deviceName_;
                if ((from_bitField0_ & 8) != 0) {
                    to_bitField0_ |= 8;
                }
                result.bluetoothAddress_ = this.bluetoothAddress_;
                // The bitfield is stored only after all slots are copied; it carries only the four
                // field bits, never bits beyond 8.
                result.bitField0_ = to_bitField0_;
                // onBuilt marks this builder clean for its parent, if it has one.
                onBuilt();
                return result;
            }

            @Override
            public Builder clone() {
                return (Builder) super.clone();
            }

            @Override
            public Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (Builder) super.setField(field, value);
            }

            @Override
            public Builder clearField(Descriptors.FieldDescriptor field) {
                return (Builder) super.clearField(field);
            }

            @Override
            public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (Builder) super.clearOneof(oneof);
            }

            @Override
            public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (Builder) super.setRepeatedField(field, index, value);
            }

            @Override
            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (Builder) super.addRepeatedField(field, value);
            }

            @Override
            public Builder mergeFrom(Message other) {
                if (other instanceof PhoneInfo) {
                    return mergeFrom((PhoneInfo) other);
                }
                super.mergeFrom(other);
                return this;
            }

            /**
             * Overwrites only fields present in other and leaves the rest untouched. For example,
             * a builder holding deviceName "A" merged with a message whose only field is
             * instanceId "x" ends with both set. Unknown fields are merged, not replaced, and the
             * identity check returns at once for the shared default instance.
             */
            public Builder mergeFrom(PhoneInfo other) {
                if (other == PhoneInfo.getDefaultInstance()) {
                    return this;
                }
                if (other.hasInstanceId()) {
                    this.bitField0_ |= 1;
                    // Copies the slot object as held, String or ByteString, without decoding or
                    // validating it.
                    this.instanceId_ = other.instanceId_;
                    onChanged();
                }
                if (other.hasConnectivityLifetimeId()) {
                    this.bitField0_ |= 2;
                    this.connectivityLifetimeId_ = other.connectivityLifetimeId_;
                    onChanged();
                }
                if (other.hasDeviceName()) {
                    this.bitField0_ |= 4;
                    this.deviceName_ = other.deviceName_;
                    onChanged();
                }
                if (other.hasBluetoothAddress()) {
                    this.bitField0_ |= 8;
                    this.bluetoothAddress_ = other.bluetoothAddress_;
                    onChanged();
                }
                mergeUnknownFields(other.unknownFields);
                // Called once more unconditionally, so a parent is notified even when only unknown
                // fields were merged.
                onChanged();
                return this;
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            @Override
            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                PhoneInfo parsedMessage = null;
                try {
                    parsedMessage = PhoneInfo.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (PhoneInfo) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            @Override
            public boolean hasInstanceId() {
                return (this.bitField0_ & 1) != 0;
            }

            @Override
            public String getInstanceId() {
                Object ref = this.instanceId_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        this.instanceId_ = s;
                    }
                    return s;
                }
                return (String) ref;
            }

            @Override
            public ByteString getInstanceIdBytes() {
                Object ref = this.instanceId_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.instanceId_ = b;
                    return b;
                }
                return (ByteString) ref;
            }

            /**
             * Rejects null with NullPointerException. The String is stored as given, so UTF-8
             * encoding is deferred until the bytes are requested or serialized.
             */
            public Builder setInstanceId(String value) {
                Objects.requireNonNull(value);
                this.bitField0_ |= 1;
                this.instanceId_ = value;
                onChanged();
                return this;
            }

            /**
             * Clears bit 1 through the mask -2 and restores the default instance's value, "", so a
             * later buildPartial copies an empty string without presence.
             */
            public Builder clearInstanceId() {
                this.bitField0_ &= -2;
                this.instanceId_ = PhoneInfo.getDefaultInstance().getInstanceId();
                onChanged();
                return this;
            }

            /**
             * Stores the bytes without a UTF-8 check. If they are invalid, getInstanceId decodes
             * them afresh on each call, because only valid text is cached.
             */
            public Builder setInstanceIdBytes(ByteString value) {
                Objects.requireNonNull(value);
                this.bitField0_ |= 1;
                this.instanceId_ = value;
                onChanged();
                return this;
            }

            @Override
            public boolean hasConnectivityLifetimeId() {
                return (this.bitField0_ & 2) != 0;
            }

            @Override
            public String getConnectivityLifetimeId() {
                Object ref = this.connectivityLifetimeId_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        this.connectivityLifetimeId_ = s;
                    }
                    return s;
                }
                return (String) ref;
            }

            @Override
            public ByteString getConnectivityLifetimeIdBytes() {
                Object ref = this.connectivityLifetimeId_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.connectivityLifetimeId_ = b;
                    return b;
                }
                return (ByteString) ref;
            }

            /**
             * Null is rejected before any state changes, so a failed call leaves both the bit and
             * the value untouched.
             */
            public Builder setConnectivityLifetimeId(String value) {
                Objects.requireNonNull(value);
                this.bitField0_ |= 2;
                this.connectivityLifetimeId_ = value;
                onChanged();
                return this;
            }

            /**
             * Mask -3 clears only bit 2; the value returns to the default instance's "".
             */
            public Builder clearConnectivityLifetimeId() {
                this.bitField0_ &= -3;
                this.connectivityLifetimeId_ = PhoneInfo.getDefaultInstance().getConnectivityLifetimeId();
                onChanged();
                return this;
            }

            /**
             * Accepts any bytes; validation is left to getConnectivityLifetimeId, which caches the
             * decoded text only for valid UTF-8.
             */
            public Builder setConnectivityLifetimeIdBytes(ByteString value) {
                Objects.requireNonNull(value);
                this.bitField0_ |= 2;
                this.connectivityLifetimeId_ = value;
                onChanged();
                return this;
            }

            @Override
            public boolean hasDeviceName() {
                return (this.bitField0_ & 4) != 0;
            }

            @Override
            public String getDeviceName() {
                Object ref = this.deviceName_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        this.deviceName_ = s;
                    }
                    return s;
                }
                return (String) ref;
            }

            @Override
            public ByteString getDeviceNameBytes() {
                Object ref = this.deviceName_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.deviceName_ = b;
                    return b;
                }
                return (ByteString) ref;
            }

            /**
             * Sets bit 4 and stores the String; onChanged notifies any parent builder.
             */
            public Builder setDeviceName(String value) {
                Objects.requireNonNull(value);
                this.bitField0_ |= 4;
                this.deviceName_ = value;
                onChanged();
                return this;
            }

            /**
             * Mask -5 is the complement of 4, so only deviceName's bit is dropped; the slot goes
             * back to "".
             */
            public Builder clearDeviceName() {
                this.bitField0_ &= -5;
                this.deviceName_ = PhoneInfo.getDefaultInstance().getDeviceName();
                onChanged();
                return this;
            }

            /**
             * Takes raw bytes as the field value; no decoding happens until getDeviceName is
             * called.
             */
            public Builder setDeviceNameBytes(ByteString value) {
                Objects.requireNonNull(value);
                this.bitField0_ |= 4;
                this.deviceName_ = value;
                onChanged();
                return this;
            }

            @Override
            public boolean hasBluetoothAddress() {
                return (this.bitField0_ & 8) != 0;
            }

            @Override
            public String getBluetoothAddress() {
                Object ref = this.bluetoothAddress_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        this.bluetoothAddress_ = s;
                    }
                    return s;
                }
                return (String) ref;
            }

            @Override
            public ByteString getBluetoothAddressBytes() {
                Object ref = this.bluetoothAddress_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.bluetoothAddress_ = b;
                    return b;
                }
                return (ByteString) ref;
            }

            /**
             * Null is rejected before the bit is set, so a failed call leaves the builder
             * unchanged.
             */
            public Builder setBluetoothAddress(String value) {
                Objects.requireNonNull(value);
                this.bitField0_ |= 8;
                this.bluetoothAddress_ = value;
                onChanged();
                return this;
            }

            /**
             * Mask -9 is the complement of 8; after this, hasBluetoothAddress returns false and
             * getBluetoothAddress returns "".
             */
            public Builder clearBluetoothAddress() {
                this.bitField0_ &= -9;
                this.bluetoothAddress_ = PhoneInfo.getDefaultInstance().getBluetoothAddress();
                onChanged();
                return this;
            }

            /**
             * Stores bytes as given, with the same deferred UTF-8 handling as the other Bytes
             * setters.
             */
            public Builder setBluetoothAddressBytes(ByteString value) {
                Objects.requireNonNull(value);
                this.bitField0_ |= 8;
                this.bluetoothAddress_ = value;
                onChanged();
                return this;
            }

            @Override
            public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (Builder) super.setUnknownFields(unknownFields);
            }

            @Override
            public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (Builder) super.mergeUnknownFields(unknownFields);
            }
        }

        /**
         * Every call returns the same shared empty instance, so identity comparisons against it
         * are meaningful.
         */
        public static PhoneInfo getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * The same object as the PARSER field.
         */
        public static Parser<PhoneInfo> parser() {
            return PARSER;
        }

        @Override
        public Parser<PhoneInfo> getParserForType() {
            return PARSER;
        }

        @Override
        public PhoneInfo getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }
    }

    /**
     * Read-only view shared by PhoneInfo and its Builder, so code can read fields without knowing
     * whether it holds a built message or one still being edited. The has methods report presence
     * and each Bytes method gives the UTF-8 form of the same slot as its String getter.
     */
    public interface PhoneInfoOrBuilder extends MessageOrBuilder {
        List<String> findInitializationErrors();

        @Override
        Map<Descriptors.FieldDescriptor, Object> getAllFields();

        String getBluetoothAddress();

        ByteString getBluetoothAddressBytes();

        String getConnectivityLifetimeId();

        ByteString getConnectivityLifetimeIdBytes();

        @Override
        Message getDefaultInstanceForType();

        @Override
        Descriptors.Descriptor getDescriptorForType();

        String getDeviceName();

        ByteString getDeviceNameBytes();

        @Override
        Object getField(Descriptors.FieldDescriptor fieldDescriptor);

        String getInitializationErrorString();

        String getInstanceId();

        ByteString getInstanceIdBytes();

        Descriptors.FieldDescriptor getOneofFieldDescriptor(Descriptors.OneofDescriptor oneofDescriptor);

        Object getRepeatedField(Descriptors.FieldDescriptor fieldDescriptor, int i);

        int getRepeatedFieldCount(Descriptors.FieldDescriptor fieldDescriptor);

        @Override
        UnknownFieldSet getUnknownFields();

        boolean hasBluetoothAddress();

        boolean hasConnectivityLifetimeId();

        boolean hasDeviceName();

        @Override
        boolean hasField(Descriptors.FieldDescriptor fieldDescriptor);

        boolean hasInstanceId();

        boolean hasOneof(Descriptors.OneofDescriptor oneofDescriptor);

        @Override
        boolean isInitialized();
    }

    /**
     * Message with eight optional string fields numbered 1 to 8. Bits 1 through 128 of bitField0_,
     * doubling per field, record presence in field-number order from make to
     * headUnitSoftwareVersion. It follows the same parse, cache, serialize and build pattern as
     * PhoneInfo.
     */
    public static final class HeadUnitInfo extends GeneratedMessageV3 implements HeadUnitInfoOrBuilder {
        /**
         * Field numbers 1 to 8; times 8 plus wire type 2 they give the tags 10 through 66, in
         * steps of 8, that the stream constructor matches. For example, field 5 gives tag 42.
         */
        public static final int HEAD_UNIT_MAKE_FIELD_NUMBER = 5;
        public static final int HEAD_UNIT_MODEL_FIELD_NUMBER = 6;
        public static final int HEAD_UNIT_SOFTWARE_BUILD_FIELD_NUMBER = 7;
        public static final int HEAD_UNIT_SOFTWARE_VERSION_FIELD_NUMBER = 8;
        public static final int MAKE_FIELD_NUMBER = 1;
        public static final int MODEL_FIELD_NUMBER = 2;
        public static final int VEHICLE_ID_FIELD_NUMBER = 4;
        public static final int YEAR_FIELD_NUMBER = 3;
        private static final long serialVersionUID = 0;
        /**
         * Presence bits: make 1, model 2, year 4, vehicleId 8, headUnitMake 16, headUnitModel 32,
         * headUnitSoftwareBuild 64, headUnitSoftwareVersion 128.
         */
        private int bitField0_;
        /**
         * Volatile for the same reason as in PhoneInfo: getters swap a slot between String and
         * ByteString after construction.
         */
        private volatile Object headUnitMake_;
        private volatile Object headUnitModel_;
        private volatile Object headUnitSoftwareBuild_;
        private volatile Object headUnitSoftwareVersion_;
        private volatile Object make_;
        private volatile Object model_;
        /**
         * -1 until isInitialized first runs, then 1.
         */
        private byte memoizedIsInitialized;
        private volatile Object vehicleId_;
        private volatile Object year_;
        /**
         * Shared empty instance: all eight slots "" and bitField0_ zero.
         */
        private static final HeadUnitInfo DEFAULT_INSTANCE = new HeadUnitInfo();
        @Deprecated
        public static final Parser<HeadUnitInfo> PARSER = new AbstractParser<HeadUnitInfo>() {
            @Override
            public HeadUnitInfo parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new HeadUnitInfo(input, extensionRegistry);
            }
        };

        /**
         * Used by Builder.buildPartial; the superclass takes the builder's unknown fields.
         */
        private HeadUnitInfo(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
        }

        /**
         * All eight slots start as "" rather than null, so absent fields read as empty strings.
         */
        private HeadUnitInfo() {
            this.memoizedIsInitialized = -1;
            this.make_ = "";
            this.model_ = "";
            this.year_ = "";
            this.vehicleId_ = "";
            this.headUnitMake_ = "";
            this.headUnitModel_ = "";
            this.headUnitSoftwareBuild_ = "";
            this.headUnitSoftwareVersion_ = "";
        }

        @Override
        public Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
            return new HeadUnitInfo();
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        /**
         * Same loop as PhoneInfo's stream constructor, with eight known tags from 10 to 66. A
         * repeated tag overwrites the earlier value, and unmatched tags go to the unknown field
         * set; reading ends at tag 0 or an end-group tag.
         */
        private HeadUnitInfo(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            // Fails with NullPointerException on a null registry before reading.
            Objects.requireNonNull(extensionRegistry);
            // Accumulates unknown fields; it is built into unknownFields in the finally block
            // whether parsing succeeds or fails.
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    // Tag 0 signals end of input.
                    int tag = input.readTag();
                    if (tag == 0) {
                        done = true;
                    } else if (tag == 10) {
                        ByteString bs = input.readBytes();
                        this.bitField0_ |= 1;
                        this.make_ = bs;
                    } else if (tag == 18) {
                        ByteString bs = input.readBytes();
                        this.bitField0_ |= 2;
                        this.model_ = bs;
                    } else if (tag == 26) {
                        ByteString bs = input.readBytes();
                        this.bitField0_ |= 4;
                        this.year_ = bs;
                    } else if (tag == 34) {
                        ByteString bs = input.readBytes();
                        this.bitField0_ |= 8;
                        this.vehicleId_ = bs;
                    } else if (tag == 42) {
                        // Tag 42 is field 5 (5*8+2); bit 16 marks headUnitMake as present.
                        ByteString bs = input.readBytes();
                        this.bitField0_ |= 16;
                        this.headUnitMake_ = bs;
                    } else if (tag == 50) {
                        ByteString bs = input.readBytes();
                        this.bitField0_ |= 32;
                        this.headUnitModel_ = bs;
                    } else if (tag == 58) {
                        ByteString bs = input.readBytes();
                        this.bitField0_ |= 64;
                        this.headUnitSoftwareBuild_ = bs;
                    } else if (tag == 66) {
                        // Tag 66 is field 8 (8*8+2), the highest known tag; bit 128 marks
                        // headUnitSoftwareVersion as present.
                        ByteString bs = input.readBytes();
                        this.bitField0_ |= 128;
                        this.headUnitSoftwareVersion_ = bs;
                    } else if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                        done = true;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Carries the partial message so Builder.mergeFrom can keep the fields read before
                // the error.
                e.setUnfinishedMessage(this);
                throw e;
            } catch (IOException e) {
                // Wraps other I/O failures into a protocol exception that also carries the partial
                // message.
                throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
            } finally {
                // Always runs, so even a message abandoned mid-parse has a non-null unknown-field
                // set.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            // Static shortcut to the descriptor bound to index 1 of the file's message types.
            return internal_static_common_HeadUnitInfo_descriptor;
        }

        @Override
        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            GeneratedMessageV3.FieldAccessorTable fieldAccessorTable = internal_static_common_HeadUnitInfo_fieldAccessorTable;
            fieldAccessorTable.ensureFieldAccessorsInitialized(HeadUnitInfo.class, Builder.class);
            return fieldAccessorTable;
        }

        /**
         * Bit 1; set when tag 10 is read or make is set or merged.
         */
        public boolean hasMake() {
            return (this.bitField0_ & 1) != 0;
        }

        @Override
        public String getMake() {
            Object ref = this.make_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.make_ = s;
            }
            return s;
        }

        @Override
        public ByteString getMakeBytes() {
            Object ref = this.make_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.make_ = b;
                return b;
            }
            return (ByteString) ref;
        }

        /**
         * Bit 2; set by tag 18, setModel, setModelBytes or a merge.
         */
        public boolean hasModel() {
            return (this.bitField0_ & 2) != 0;
        }

        @Override
        public String getModel() {
            Object ref = this.model_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.model_ = s;
            }
            return s;
        }

        @Override
        public ByteString getModelBytes() {
            Object ref = this.model_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.model_ = b;
                return b;
            }
            return (ByteString) ref;
        }

        /**
         * Bit 4; set by tag 26 or by the year setters.
         */
        public boolean hasYear() {
            return (this.bitField0_ & 4) != 0;
        }

        @Override
        public String getYear() {
            Object ref = this.year_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.year_ = s;
            }
            return s;
        }

        @Override
        public ByteString getYearBytes() {
            Object ref = this.year_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.year_ = b;
                return b;
            }
            return (ByteString) ref;
        }

        /**
         * Bit 8; set by tag 34 or by the vehicleId setters.
         */
        public boolean hasVehicleId() {
            return (this.bitField0_ & 8) != 0;
        }

        @Override
        public String getVehicleId() {
            Object ref = this.vehicleId_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.vehicleId_ = s;
            }
            return s;
        }

        @Override
        public ByteString getVehicleIdBytes() {
            Object ref = this.vehicleId_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.vehicleId_ = b;
                return b;
            }
            return (ByteString) ref;
        }

        /**
         * Bit 16; set by tag 42.
         */
        public boolean hasHeadUnitMake() {
            return (this.bitField0_ & 16) != 0;
        }

        @Override
        public String getHeadUnitMake() {
            Object ref = this.headUnitMake_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.headUnitMake_ = s;
            }
            return s;
        }

        @Override
        public ByteString getHeadUnitMakeBytes() {
            Object ref = this.headUnitMake_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.headUnitMake_ = b;
                return b;
            }
            return (ByteString) ref;
        }

        /**
         * Bit 32; set by tag 50.
         */
        public boolean hasHeadUnitModel() {
            return (this.bitField0_ & 32) != 0;
        }

        @Override
        public String getHeadUnitModel() {
            Object ref = this.headUnitModel_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.headUnitModel_ = s;
            }
            return s;
        }

        @Override
        public ByteString getHeadUnitModelBytes() {
            Object ref = this.headUnitModel_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.headUnitModel_ = b;
                return b;
            }
            return (ByteString) ref;
        }

        /**
         * Bit 64; set by tag 58.
         */
        public boolean hasHeadUnitSoftwareBuild() {
            return (this.bitField0_ & 64) != 0;
        }

        @Override
        public String getHeadUnitSoftwareBuild() {
            Object ref = this.headUnitSoftwareBuild_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.headUnitSoftwareBuild_ = s;
            }
            return s;
        }

        @Override
        public ByteString getHeadUnitSoftwareBuildBytes() {
            Object ref = this.headUnitSoftwareBuild_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.headUnitSoftwareBuild_ = b;
                return b;
            }
            return (ByteString) ref;
        }

        /**
         * Bit 128, the highest bit used; set by tag 66.
         */
        public boolean hasHeadUnitSoftwareVersion() {
            return (this.bitField0_ & 128) != 0;
        }

        @Override
        public String getHeadUnitSoftwareVersion() {
            Object ref = this.headUnitSoftwareVersion_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.headUnitSoftwareVersion_ = s;
            }
            return s;
        }

        @Override
        public ByteString getHeadUnitSoftwareVersionBytes() {
            Object ref = this.headUnitSoftwareVersion_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.headUnitSoftwareVersion_ = b;
                return b;
            }
            return (ByteString) ref;
        }

        @Override
        public final boolean isInitialized() {
            byte b = this.memoizedIsInitialized;
            if (b == 1) {
                return true;
            }
            if (b == 0) {
                return false;
            }
            this.memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if ((this.bitField0_ & 1) != 0) {
                GeneratedMessageV3.writeString(output, 1, this.make_);
            }
            if ((this.bitField0_ & 2) != 0) {
                GeneratedMessageV3.writeString(output, 2, this.model_);
            }
            if ((this.bitField0_ & 4) != 0) {
                GeneratedMessageV3.writeString(output, 3, this.year_);
            }
            if ((this.bitField0_ & 8) != 0) {
                GeneratedMessageV3.writeString(output, 4, this.vehicleId_);
            }
            if ((this.bitField0_ & 16) != 0) {
                GeneratedMessageV3.writeString(output, 5, this.headUnitMake_);
            }
            if ((this.bitField0_ & 32) != 0) {
                GeneratedMessageV3.writeString(output, 6, this.headUnitModel_);
            }
            if ((this.bitField0_ & 64) != 0) {
                GeneratedMessageV3.writeString(output, 7, this.headUnitSoftwareBuild_);
            }
            if ((this.bitField0_ & 128) != 0) {
                GeneratedMessageV3.writeString(output, 8, this.headUnitSoftwareVersion_);
            }
            this.unknownFields.writeTo(output);
        }

        @Override
        public int getSerializedSize() {
            int i = this.memoizedSize;
            if (i != -1) {
                return i;
            }
            int size = 0;
            if ((this.bitField0_ & 1) != 0) {
                size = 0 + GeneratedMessageV3.computeStringSize(1, this.make_);
            }
            if ((this.bitField0_ & 2) != 0) {
                size += GeneratedMessageV3.computeStringSize(2, this.model_);
            }
            if ((this.bitField0_ & 4) != 0) {
                size += GeneratedMessageV3.computeStringSize(3, this.year_);
            }
            if ((this.bitField0_ & 8) != 0) {
                size += GeneratedMessageV3.computeStringSize(4, this.vehicleId_);
            }
            if ((this.bitField0_ & 16) != 0) {
                size += GeneratedMessageV3.computeStringSize(5, this.headUnitMake_);
            }
            if ((this.bitField0_ & 32) != 0) {
                size += GeneratedMessageV3.computeStringSize(6, this.headUnitModel_);
            }
            if ((this.bitField0_ & 64) != 0) {
                size += GeneratedMessageV3.computeStringSize(7, this.headUnitSoftwareBuild_);
            }
            if ((this.bitField0_ & 128) != 0) {
                size += GeneratedMessageV3.computeStringSize(8, this.headUnitSoftwareVersion_);
            }
            // Adds the unknown fields so the total matches what writeTo emits.
            int serializedSize = size + this.unknownFields.getSerializedSize();
            this.memoizedSize = serializedSize;
            return serializedSize;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof HeadUnitInfo)) {
                return super.equals(obj);
            }
            final HeadUnitInfo other = (HeadUnitInfo) obj;
            // Presence is compared before values; make set to "" on one side and absent on the
            // other makes the messages unequal.
            if (!hasMake() != !other.hasMake()) {
                return false;
            }
            // Each nested level checks one field's value and the next field's presence, walking
            // fields 1 to 8 in order.
            if ((!hasMake() || getMake().equals(other.getMake())) && hasModel() == other.hasModel()) {
                if ((!hasModel() || getModel().equals(other.getModel())) && hasYear() == other.hasYear()) {
                    if ((!hasYear() || getYear().equals(other.getYear())) && hasVehicleId() == other.hasVehicleId()) {
                        if ((!hasVehicleId() || getVehicleId().equals(other.getVehicleId())) && hasHeadUnitMake() == other.hasHeadUnitMake()) {
                            if ((!hasHeadUnitMake() || getHeadUnitMake().equals(other.getHeadUnitMake())) && hasHeadUnitModel() == other.hasHeadUnitModel()) {
                                if ((!hasHeadUnitModel() || getHeadUnitModel().equals(other.getHeadUnitModel())) && hasHeadUnitSoftwareBuild() == other.hasHeadUnitSoftwareBuild()) {
                                    if ((!hasHeadUnitSoftwareBuild() || getHeadUnitSoftwareBuild().equals(other.getHeadUnitSoftwareBuild())) && hasHeadUnitSoftwareVersion() == other.hasHeadUnitSoftwareVersion()) {
                                        if ((!hasHeadUnitSoftwareVersion() || getHeadUnitSoftwareVersion().equals(other.getHeadUnitSoftwareVersion())) && this.unknownFields.equals(other.unknownFields)) {
                                            return true;
                                        }
                                        return false;
                                    }
                                    return false;
                                }
                                return false;
                            }
                            return false;
                        }
                        return false;
                    }
                    return false;
                }
                return false;
            }
            return false;
        }

        @Override
        public int hashCode() {
            int i = this.memoizedHashCode;
            if (i != 0) {
                return i;
            }
            int hash = 779 + getDescriptor().hashCode();
            if (hasMake()) {
                // For make present, hash becomes ((hash*37)+1)*53 plus the hash of the decoded
                // text; int overflow wraps.
                hash = (((hash * 37) + 1) * 53) + getMake().hashCode();
            }
            if (hasModel()) {
                hash = (((hash * 37) + 2) * 53) + getModel().hashCode();
            }
            if (hasYear()) {
                hash = (((hash * 37) + 3) * 53) + getYear().hashCode();
            }
            if (hasVehicleId()) {
                hash = (((hash * 37) + 4) * 53) + getVehicleId().hashCode();
            }
            if (hasHeadUnitMake()) {
                hash = (((hash * 37) + 5) * 53) + getHeadUnitMake().hashCode();
            }
            if (hasHeadUnitModel()) {
                hash = (((hash * 37) + 6) * 53) + getHeadUnitModel().hashCode();
            }
            if (hasHeadUnitSoftwareBuild()) {
                hash = (((hash * 37) + 7) * 53) + getHeadUnitSoftwareBuild().hashCode();
            }
            if (hasHeadUnitSoftwareVersion()) {
                hash = (((hash * 37) + 8) * 53) + getHeadUnitSoftwareVersion().hashCode();
            }
            // Multiplies by 29 and folds in the unknown fields' hash last.
            int hash2 = (hash * 29) + this.unknownFields.hashCode();
            this.memoizedHashCode = hash2;
            return hash2;
        }

        /**
         * The buffer, ByteString and array overloads parse the whole input as one HeadUnitInfo
         * through PARSER.
         */
        public static HeadUnitInfo parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static HeadUnitInfo parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static HeadUnitInfo parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static HeadUnitInfo parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static HeadUnitInfo parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static HeadUnitInfo parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        /**
         * Lets an IOException raised by the stream surface as that IOException.
         */
        public static HeadUnitInfo parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static HeadUnitInfo parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        /**
         * Reads a varint length prefix and then that many bytes; it returns null if the stream is
         * already at its end.
         */
        public static HeadUnitInfo parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static HeadUnitInfo parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        /**
         * Consumes the coded stream until its end or an end-group tag.
         */
        public static HeadUnitInfo parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static HeadUnitInfo parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        @Override
        public Builder newBuilderForType() {
            // Returns an empty builder; this instance's values are not copied.
            return newBuilder();
        }

        public static Builder newBuilder() {
            // toBuilder on the default instance returns a fresh Builder without merging.
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(HeadUnitInfo prototype) {
            // Copies only the prototype's present fields and its unknown fields into an empty
            // builder.
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        @Override
        public Builder toBuilder() {
            if (this == DEFAULT_INSTANCE) {
                return new Builder();
            }
            return new Builder().mergeFrom(this);
        }

        @Override
        public Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new Builder(parent);
        }

        /**
         * Mutable counterpart of HeadUnitInfo with eight Object slots and the same bit layout.
         * Setters and merges set bits, clearers and clear reset them, and buildPartial copies the
         * state into a new message.
         */
        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements HeadUnitInfoOrBuilder {
            /**
             * Bits 1 to 128, one per field in field-number order, as in HeadUnitInfo.bitField0_.
             */
            private int bitField0_;
            /**
             * Every slot starts as "" so buildPartial never copies null into the message.
             */
            private Object make_ = "";
            private Object model_ = "";
            private Object year_ = "";
            private Object vehicleId_ = "";
            private Object headUnitMake_ = "";
            private Object headUnitModel_ = "";
            private Object headUnitSoftwareBuild_ = "";
            private Object headUnitSoftwareVersion_ = "";

            /**
             * Same descriptor as HeadUnitInfo.getDescriptor.
             */
            public static final Descriptors.Descriptor getDescriptor() {
                return Common.internal_static_common_HeadUnitInfo_descriptor;
            }

            @Override
            public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                GeneratedMessageV3.FieldAccessorTable fieldAccessorTable = Common.internal_static_common_HeadUnitInfo_fieldAccessorTable;
                fieldAccessorTable.ensureFieldAccessorsInitialized(HeadUnitInfo.class, Builder.class);
                return fieldAccessorTable;
            }

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                // Keeps the parent so that onChanged can notify it.
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                boolean unused = GeneratedMessageV3.alwaysUseFieldBuilders;
            }

            @Override
            public Builder clear() {
                super.clear();
                this.make_ = "";
                this.bitField0_ &= -2;
                this.model_ = "";
                this.bitField0_ &= -3;
                this.year_ = "";
                this.bitField0_ &= -5;
                this.vehicleId_ = "";
                this.bitField0_ &= -9;
                this.headUnitMake_ = "";
                this.bitField0_ &= -17;
                this.headUnitModel_ = "";
                this.bitField0_ &= -33;
                this.headUnitSoftwareBuild_ = "";
                this.bitField0_ &= -65;
                this.headUnitSoftwareVersion_ = "";
                this.bitField0_ &= -129;
                return this;
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return Common.internal_static_common_HeadUnitInfo_descriptor;
            }

            @Override
            public HeadUnitInfo getDefaultInstanceForType() {
                return HeadUnitInfo.getDefaultInstance();
            }

            @Override
            public HeadUnitInfo build() {
                HeadUnitInfo result = buildPartial();
                if (result.isInitialized()) {
                    return result;
                }
                throw AbstractMessage.Builder.newUninitializedMessageException(result);
            }

            @Override
            public HeadUnitInfo buildPartial() {
                HeadUnitInfo result = new HeadUnitInfo(this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                if ((from_bitField0_ & 1) != 0) {
                    to_bitField0_ = 0 | 1;
                }
                result.make_ = this.make_;
                if ((from_bitField0_ & 2) != 0) {
                    to_bitField0_ |= 2;
                }
                result.model_ = this.model_;
                if ((from_bitField0_ & 4) != 0) {
                    to_bitField0_ |= 4;
                }
                result.year_ = this.year_;
                if ((from_bitField0_ & 8) != 0) {
                    to_bitField0_ |= 8;
                }
                result.vehicleId_ = this.vehicleId_;
                if ((from_bitField0_ & 16) != 0) {
                    to_bitField0_ |= 16;
                }
                result.headUnitMake_ = this.headUnitMake_;
                if ((from_bitField0_ & 32) != 0) {
                    to_bitField0_ |= 32;
                }
                result.headUnitModel_ = this.headUnitModel_;
                if ((from_bitField0_ & 64) != 0) {
                    to_bitField0_ |= 64;
                }
                result.headUnitSoftwareBuild_ = this.headUnitSoftwareBuild_;
                if ((from_bitField0_ & 128) != 0) {
                    to_bitField0_ |= 128;
                }
                result.headUnitSoftwareVersion_ = this.headUnitSoftwareVersion_;
                // Stores the combined bits once all slots have been copied.
                result.bitField0_ = to_bitField0_;
                // Marks the builder clean for its parent, if any.
                onBuilt();
                return result;
            }

            @Override
            public Builder clone() {
                return (Builder) super.clone();
            }

            @Override
            public Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (Builder) super.setField(field, value);
            }

            @Override
            public Builder clearField(Descriptors.FieldDescriptor field) {
                return (Builder) super.clearField(field);
            }

            @Override
            public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (Builder) super.clearOneof(oneof);
            }

            @Override
            public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (Builder) super.setRepeatedField(field, index, value);
            }

            @Override
            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (Builder) super.addRepeatedField(field, value);
            }

            @Override
            public Builder mergeFrom(Message other) {
                if (other instanceof HeadUnitInfo) {
                    return mergeFrom((HeadUnitInfo) other);
                }
                super.mergeFrom(other);
                return this;
            }

            /**
             * Overwrites only fields present in other and merges its unknown fields; the shared
             * default instance is skipped by identity. For example, merging a message with only
             * year "x" into a builder with model "m" leaves both set.
             */
            public Builder mergeFrom(HeadUnitInfo other) {
                if (other == HeadUnitInfo.getDefaultInstance()) {
                    return this;
                }
                if (other.hasMake()) {
                    this.bitField0_ |= 1;
                    // Copies the slot as held, so a ByteString from parsing stays undecoded.
                    this.make_ = other.make_;
                    onChanged();
                }
                if (other.hasModel()) {
                    this.bitField0_ |= 2;
                    this.model_ = other.model_;
                    onChanged();
                }
                if (other.hasYear()) {
                    this.bitField0_ |= 4;
                    this.year_ = other.year_;
                    onChanged();
                }
                if (other.hasVehicleId()) {
                    this.bitField0_ |= 8;
                    this.vehicleId_ = other.vehicleId_;
                    onChanged();
                }
                if (other.hasHeadUnitMake()) {
                    this.bitField0_ |= 16;
                    this.headUnitMake_ = other.headUnitMake_;
                    onChanged();
                }
                if (other.hasHeadUnitModel()) {
                    this.bitField0_ |= 32;
                    this.headUnitModel_ = other.headUnitModel_;
                    onChanged();
                }
                if (other.hasHeadUnitSoftwareBuild()) {
                    this.bitField0_ |= 64;
                    this.headUnitSoftwareBuild_ = other.headUnitSoftwareBuild_;
                    onChanged();
                }
                if (other.hasHeadUnitSoftwareVersion()) {
                    this.bitField0_ |= 128;
                    this.headUnitSoftwareVersion_ = other.headUnitSoftwareVersion_;
                    onChanged();
                }
                mergeUnknownFields(other.unknownFields);
                // Notifies the parent even when only unknown fields changed.
                onChanged();
                return this;
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            @Override
            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                HeadUnitInfo parsedMessage = null;
                try {
                    parsedMessage = HeadUnitInfo.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (HeadUnitInfo) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            @Override
            public boolean hasMake() {
                return (this.bitField0_ & 1) != 0;
            }

            @Override
            public String getMake() {
                Object ref = this.make_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        this.make_ = s;
                    }
                    return s;
                }
                return (String) ref;
            }

            @Override
            public ByteString getMakeBytes() {
                Object ref = this.make_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.make_ = b;
                    return b;
                }
                return (ByteString) ref;
            }

            /**
             * Null is rejected with NullPointerException before the bit is set.
             */
            public Builder setMake(String value) {
                Objects.requireNonNull(value);
                this.bitField0_ |= 1;
                this.make_ = value;
                onChanged();
                return this;
            }

            /**
             * Mask -2 clears bit 1, and the value returns to the default's "".
             */
            public Builder clearMake() {
                this.bitField0_ &= -2;
                this.make_ = HeadUnitInfo.getDefaultInstance().getMake();
                onChanged();
                return this;
            }

            /**
             * Stores bytes without a UTF-8 check; getMake re-decodes invalid bytes on every call.
             */
            public Builder setMakeBytes(ByteString value) {
                Objects.requireNonNull(value);
                this.bitField0_ |= 1;
                this.make_ = value;
                onChanged();
                return this;
            }

            @Override
            public boolean hasModel() {
                return (this.bitField0_ & 2) != 0;
            }

            @Override
            public String getModel() {
                Object ref = this.model_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        this.model_ = s;
                    }
                    return s;
                }
                return (String) ref;
            }

            @Override
            public ByteString getModelBytes() {
                Object ref = this.model_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.model_ = b;
                    return b;
                }
                return (ByteString) ref;
            }

            /**
             * Sets bit 2 and stores the text; encoding waits until the bytes are needed.
             */
            public Builder setModel(String value) {
                Objects.requireNonNull(value);
                this.bitField0_ |= 2;
                this.model_ = value;
                onChanged();
                return this;
            }

            /**
             * Mask -3 drops only bit 2.
             */
            public Builder clearModel() {
                this.bitField0_ &= -3;
                this.model_ = HeadUnitInfo.getDefaultInstance().getModel();
                onChanged();
                return this;
            }

            /**
             * Accepts raw bytes for model as they are.
             */
            public Builder setModelBytes(ByteString value) {
                Objects.requireNonNull(value);
                this.bitField0_ |= 2;
                this.model_ = value;
                onChanged();
                return this;
            }

            @Override
            public boolean hasYear() {
                return (this.bitField0_ & 4) != 0;
            }

            @Override
            public String getYear() {
                Object ref = this.year_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        this.year_ = s;
                    }
                    return s;
                }
                return (String) ref;
            }

            @Override
            public ByteString getYearBytes() {
                Object ref = this.year_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.year_ = b;
                    return b;
                }
                return (ByteString) ref;
            }

            /**
             * Stores the year as text; no numeric check is made.
             */
            public Builder setYear(String value) {
                Objects.requireNonNull(value);
                this.bitField0_ |= 4;
                this.year_ = value;
                onChanged();
                return this;
            }

            /**
             * Mask -5 drops only bit 4, and year_ returns to "".
             */
            public Builder clearYear() {
                this.bitField0_ &= -5;
                this.year_ = HeadUnitInfo.getDefaultInstance().getYear();
                onChanged();
                return this;
            }

            /**
             * Takes bytes unchecked; decoding waits for getYear.
             */
            public Builder setYearBytes(ByteString value) {
                Objects.requireNonNull(value);
                this.bitField0_ |= 4;
                this.year_ = value;
                onChanged();
                return this;
            }

            @Override
            public boolean hasVehicleId() {
                return (this.bitField0_ & 8) != 0;
            }

            @Override
            public String getVehicleId() {
                Object ref = this.vehicleId_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        this.vehicleId_ = s;
                    }
                    return s;
                }
                return (String) ref;
            }

            @Override
            public ByteString getVehicleIdBytes() {
                Object ref = this.vehicleId_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.vehicleId_ = b;
                    return b;
                }
                return (ByteString) ref;
            }

            /**
             * Rejects null and then sets bit 8.
             */
            public Builder setVehicleId(String value) {
                Objects.requireNonNull(value);
                this.bitField0_ |= 8;
                this.vehicleId_ = value;
                onChanged();
                return this;
            }

            /**
             * Mask -9 drops only bit 8.
             */
            public Builder clearVehicleId() {
                this.bitField0_ &= -9;
                this.vehicleId_ = HeadUnitInfo.getDefaultInstance().getVehicleId();
                onChanged();
                return this;
            }

            /**
             * Stores vehicleId bytes as given.
             */
            public Builder setVehicleIdBytes(ByteString value) {
                Objects.requireNonNull(value);
                this.bitField0_ |= 8;
                this.vehicleId_ = value;
                onChanged();
                return this;
            }

            @Override
            public boolean hasHeadUnitMake() {
                return (this.bitField0_ & 16) != 0;
            }

            @Override
            public String getHeadUnitMake() {
                Object ref = this.headUnitMake_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        this.headUnitMake_ = s;
                    }
                    return s;
                }
                return (String) ref;
            }

            @Override
            public ByteString getHeadUnitMakeBytes() {
                Object ref = this.headUnitMake_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.headUnitMake_ = b;
                    return b;
                }
                return (ByteString) ref;
            }

            /**
             * Sets bit 16 and stores the String.
             */
            public Builder setHeadUnitMake(String value) {
                Objects.requireNonNull(value);
                this.bitField0_ |= 16;
                this.headUnitMake_ = value;
                onChanged();
                return this;
            }

            /**
             * Mask -17 is the complement of 16, so only headUnitMake's bit is cleared.
             */
            public Builder clearHeadUnitMake() {
                this.bitField0_ &= -17;
                this.headUnitMake_ = HeadUnitInfo.getDefaultInstance().getHeadUnitMake();
                onChanged();
                return this;
            }

            /**
             * Stores raw bytes for headUnitMake.
             */
            public Builder setHeadUnitMakeBytes(ByteString value) {
                Objects.requireNonNull(value);
                this.bitField0_ |= 16;
                this.headUnitMake_ = value;
                onChanged();
                return this;
            }

            @Override
            public boolean hasHeadUnitModel() {
                return (this.bitField0_ & 32) != 0;
            }

            @Override
            public String getHeadUnitModel() {
                Object ref = this.headUnitModel_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        this.headUnitModel_ = s;
                    }
                    return s;
                }
                return (String) ref;
            }

            @Override
            public ByteString getHeadUnitModelBytes() {
                Object ref = this.headUnitModel_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.headUnitModel_ = b;
                    return b;
                }
                return (ByteString) ref;
            }

            /**
             * Sets bit 32 after the null check.
             */
            public Builder setHeadUnitModel(String value) {
                Objects.requireNonNull(value);
                this.bitField0_ |= 32;
                this.headUnitModel_ = value;
                onChanged();
                return this;
            }

            /**
             * Mask -33 clears bit 32 only.
             */
            public Builder clearHeadUnitModel() {
                this.bitField0_ &= -33;
                this.headUnitModel_ = HeadUnitInfo.getDefaultInstance().getHeadUnitModel();
                onChanged();
                return this;
            }

            /**
             * Stores raw bytes for headUnitModel.
             */
            public Builder setHeadUnitModelBytes(ByteString value) {
                Objects.requireNonNull(value);
                this.bitField0_ |= 32;
                this.headUnitModel_ = value;
                onChanged();
                return this;
            }

            @Override
            public boolean hasHeadUnitSoftwareBuild() {
                return (this.bitField0_ & 64) != 0;
            }

            @Override
            public String getHeadUnitSoftwareBuild() {
                Object ref = this.headUnitSoftwareBuild_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        this.headUnitSoftwareBuild_ = s;
                    }
                    return s;
                }
                return (String) ref;
            }

            @Override
            public ByteString getHeadUnitSoftwareBuildBytes() {
                Object ref = this.headUnitSoftwareBuild_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.headUnitSoftwareBuild_ = b;
                    return b;
                }
                return (ByteString) ref;
            }

            /**
             * Sets bit 64 after the null check.
             */
            public Builder setHeadUnitSoftwareBuild(String value) {
                Objects.requireNonNull(value);
                this.bitField0_ |= 64;
                this.headUnitSoftwareBuild_ = value;
                onChanged();
                return this;
            }

            /**
             * Mask -65 clears bit 64 only.
             */
            public Builder clearHeadUnitSoftwareBuild() {
                this.bitField0_ &= -65;
                this.headUnitSoftwareBuild_ = HeadUnitInfo.getDefaultInstance().getHeadUnitSoftwareBuild();
                onChanged();
                return this;
            }

            /**
             * Stores raw bytes for headUnitSoftwareBuild.
             */
            public Builder setHeadUnitSoftwareBuildBytes(ByteString value) {
                Objects.requireNonNull(value);
                this.bitField0_ |= 64;
                this.headUnitSoftwareBuild_ = value;
                onChanged();
                return this;
            }

            @Override
            public boolean hasHeadUnitSoftwareVersion() {
                return (this.bitField0_ & 128) != 0;
            }

            @Override
            public String getHeadUnitSoftwareVersion() {
                Object ref = this.headUnitSoftwareVersion_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        this.headUnitSoftwareVersion_ = s;
                    }
                    return s;
                }
                return (String) ref;
            }

            @Override
            public ByteString getHeadUnitSoftwareVersionBytes() {
                Object ref = this.headUnitSoftwareVersion_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.headUnitSoftwareVersion_ = b;
                    return b;
                }
                return (ByteString) ref;
            }

            /**
             * Sets bit 128 after the null check.
             */
            public Builder setHeadUnitSoftwareVersion(String value) {
                Objects.requireNonNull(value);
                this.bitField0_ |= 128;
                this.headUnitSoftwareVersion_ = value;
                onChanged();
                return this;
            }

            /**
             * Mask -129 clears bit 128 only.
             */
            public Builder clearHeadUnitSoftwareVersion() {
                this.bitField0_ &= -129;
                this.headUnitSoftwareVersion_ = HeadUnitInfo.getDefaultInstance().getHeadUnitSoftwareVersion();
                onChanged();
                return this;
            }

            /**
             * Stores raw bytes for headUnitSoftwareVersion.
             */
            public Builder setHeadUnitSoftwareVersionBytes(ByteString value) {
                Objects.requireNonNull(value);
                this.bitField0_ |= 128;
                this.headUnitSoftwareVersion_ = value;
                onChanged();
                return this;
            }

            @Override
            public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (Builder) super.setUnknownFields(unknownFields);
            }

            @Override
            public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (Builder) super.mergeUnknownFields(unknownFields);
            }
        }

        /**
         * Returns the shared empty instance that mergeFrom and toBuilder compare against by
         * identity.
         */
        public static HeadUnitInfo getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * The same object as the PARSER field.
         */
        public static Parser<HeadUnitInfo> parser() {
            return PARSER;
        }

        @Override
        public Parser<HeadUnitInfo> getParserForType() {
            return PARSER;
        }

        @Override
        public HeadUnitInfo getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }
    }

    /**
     * Read-only view shared by HeadUnitInfo and its Builder. The has methods report presence, and
     * each Bytes method returns the UTF-8 form of the same slot as the matching String getter.
     */
    public interface HeadUnitInfoOrBuilder extends MessageOrBuilder {
        List<String> findInitializationErrors();

        @Override
        Map<Descriptors.FieldDescriptor, Object> getAllFields();

        @Override
        Message getDefaultInstanceForType();

        @Override
        Descriptors.Descriptor getDescriptorForType();

        @Override
        Object getField(Descriptors.FieldDescriptor fieldDescriptor);

        String getHeadUnitMake();

        ByteString getHeadUnitMakeBytes();

        String getHeadUnitModel();

        ByteString getHeadUnitModelBytes();

        String getHeadUnitSoftwareBuild();

        ByteString getHeadUnitSoftwareBuildBytes();

        String getHeadUnitSoftwareVersion();

        ByteString getHeadUnitSoftwareVersionBytes();

        String getInitializationErrorString();

        String getMake();

        ByteString getMakeBytes();

        String getModel();

        ByteString getModelBytes();

        Descriptors.FieldDescriptor getOneofFieldDescriptor(Descriptors.OneofDescriptor oneofDescriptor);

        Object getRepeatedField(Descriptors.FieldDescriptor fieldDescriptor, int i);

        int getRepeatedFieldCount(Descriptors.FieldDescriptor fieldDescriptor);

        @Override
        UnknownFieldSet getUnknownFields();

        String getVehicleId();

        ByteString getVehicleIdBytes();

        String getYear();

        ByteString getYearBytes();

        @Override
        boolean hasField(Descriptors.FieldDescriptor fieldDescriptor);

        boolean hasHeadUnitMake();

        boolean hasHeadUnitModel();

        boolean hasHeadUnitSoftwareBuild();

        boolean hasHeadUnitSoftwareVersion();

        boolean hasMake();

        boolean hasModel();

        boolean hasOneof(Descriptors.OneofDescriptor oneofDescriptor);

        boolean hasVehicleId();

        boolean hasYear();

        @Override
        boolean isInitialized();
    }

    /**
     * Exposes the file descriptor that the static block indexes for both message types.
     */
    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    static {
        // Index 0 of the file's message types is bound to PhoneInfo and index 1 to HeadUnitInfo,
        // so these indices must follow the order in which the schema lists the messages.
        Descriptors.Descriptor descriptor2 = getDescriptor().getMessageTypes().get(0);
        internal_static_common_PhoneInfo_descriptor = descriptor2;
        // One camel-case name per field in field-number order; the accessor table finds methods
        // such as getInstanceId, setInstanceId and hasInstanceId by these names when it is first
        // resolved.
        internal_static_common_PhoneInfo_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(descriptor2, new String[]{"InstanceId", "ConnectivityLifetimeId", "DeviceName", "BluetoothAddress"});
        Descriptors.Descriptor descriptor3 = getDescriptor().getMessageTypes().get(1);
        internal_static_common_HeadUnitInfo_descriptor = descriptor3;
        // Eight names for fields 1 to 8. Renaming a typed accessor without updating its entry here
        // breaks reflective access such as getField and setField for that field.
        internal_static_common_HeadUnitInfo_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(descriptor3, new String[]{"Make", "Model", "Year", "VehicleId", "HeadUnitMake", "HeadUnitModel", "HeadUnitSoftwareBuild", "HeadUnitSoftwareVersion"});
    }
}
