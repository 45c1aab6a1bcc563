/*
 * Independent static helpers: filling an editor hint from an enclosing view, checking a permission
 * together with its app op, merging three parameter maps, writing a short identity tag for an
 * object, argument checks, clamping, and copying a character stream. The helpers share no state,
 * and each one can be called on its own.
 */
package app.support;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.WithHint;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Map;
import java.util.TreeMap;

import params.ParamBundle;
import params.ParamMap;

public class AppUtils {
    public static InputConnection attachHintFromParent(InputConnection inputConnection, EditorInfo editorInfo, View view) {
        // Leaves everything untouched when there is no connection or the editor already has a
        // hint.
        if (inputConnection == null || editorInfo.hintText != null) {
            return inputConnection;
        }
        ViewParent parent = view.getParent();
        // Walks up while parents are Views; the first ancestor implementing WithHint supplies the
        // hint, and a parent that is not a View (the view root) ends the search with no hint.
        while (parent instanceof View) {
            if (parent instanceof WithHint) {
                editorInfo.hintText = ((WithHint) parent).getHint();
                return inputConnection;
            }

            parent = parent.getParent();
        }

        return inputConnection;
    }

    public static int checkAppPermission(Context context, String permission) {
        int pid = Process.myPid();
        int uid = Process.myUid();
        String packageName = context.getPackageName();
        int isPermissionGranted = context.checkPermission(permission, pid, uid);
        // A failed runtime check is final; only a granted permission goes on to the app-op check.
        if (isPermissionGranted == PackageManager.PERMISSION_DENIED) {
            return PackageManager.PERMISSION_DENIED;
        }

        String opByPermission = AppOpsManager.permissionToOp(permission);
        // A permission with no associated app op is granted by the runtime check alone.
        if (opByPermission == null) {
            return PackageManager.PERMISSION_GRANTED;
        }

        // Without a package name, falls back to the first package sharing this uid; a uid with no
        // packages counts as denied.
        if (packageName == null) {
            String[] packagesForUid = context.getPackageManager().getPackagesForUid(uid);
            if (packagesForUid == null || packagesForUid.length <= 0) {
                return PackageManager.PERMISSION_DENIED;
            }

            packageName = packagesForUid[0];
        }

        AppOpsManager appOpsManager = context.getSystemService(AppOpsManager.class);
        // noteProxyOpNoThrow records the op and returns a mode instead of throwing; 0 is
        // MODE_ALLOWED.
        int opMode = appOpsManager.noteProxyOpNoThrow(opByPermission, packageName);
        // -2: granted as a permission but denied by its app op
        return opMode != 0 ? -2 : PackageManager.PERMISSION_GRANTED;
    }

    public static Map<String, String> mergeMaps(ParamBundle paramBundle) {
        // later maps override keys of earlier ones
        TreeMap mergedMap = new TreeMap();
        Map<String, String> map = (ParamMap) paramBundle.baseParams;
        if (map != null && map.size() > 0) {
            mergedMap.putAll(map);
        }
        map = (ParamMap) paramBundle.params;
        if (map != null && map.size() > 0) {
            mergedMap.putAll(map);
        }
        map = (ParamMap) paramBundle.overrideParams;
        if (map != null && map.size() > 0) {
            mergedMap.putAll(map);
        }
        return mergedMap;
    }

    public static void appendObjectTag(Object obj, StringBuilder sb) {
        if (obj == null) {
            sb.append("null");
            return;
        }

        String className = obj.getClass().getSimpleName();
        // Anonymous classes have an empty simple name, so the full name is used, cut after its
        // last dot; for example com.x.Foo$1 becomes Foo$1.
        if (className.length() <= 0) {
            className = obj.getClass().getName();
            int separatorIndex = className.lastIndexOf('.');
            if (separatorIndex > 0) {
                className = className.substring(separatorIndex + 1);
            }
        }

        sb.append(className);
        // The brace is left open; nothing in this method closes it.
        sb.append('{');
        sb.append(Integer.toHexString(System.identityHashCode(obj)));
    }

    public static int requireNonNegative(int value) {
        if (value < 0) {
            throw new IllegalArgumentException();
        }
        return value;
    }

    public static <T> T requireNonNull(T obj, Object message) {
        if (obj == null) {
            // The message can be any object and is turned into text only when the check fails; a
            // null message becomes "null".
            throw new NullPointerException(String.valueOf(message));
        }
        return obj;
    }

    /**
     * Assumes min <= max; if not, a value below min returns min before max is ever checked.
     */
    public static int clamp(int val, int min, int max) {
        if (val < min) {
            return min;
        } else if (val > max) {
            return max;
        } else {
            return val;
        }
    }

    public static void copyStream(Reader reader, Writer writer, int bufferSize) throws IOException {
        int bytesRead;
        // -1 selects the default 4096-char buffer; any other value is used directly as the size.
        char[] buffer = new char[bufferSize == -1 ? 4096 : bufferSize];
        // Copies until read returns -1 at end of stream; the writer is neither flushed nor closed
        // here.
        while ((bytesRead = reader.read(buffer)) >= 0) {
            writer.write(buffer, 0, bytesRead);
        }
    }
}
