/*
 * Converts vehicle sensor readings into scaled integers and forwards them to native report
 * methods, for example degrees times 1e7 or meters per second times 1e3. The field and parameter
 * names carry the scale as a suffix (E1, E2, E3, E6, E7). create must succeed before any report
 * call, because it runs nativeInit and then registers each supported sensor type; destroy calls
 * nativeShutdown. injectForTest fills a set of override fields from a protobuf batch. Each later
 * report call checks its override field and, when one is set, sends that value in place of the
 * reading it was given.
 */
package com.google.android.projection.protocol;

import android.location.Location;
import android.util.Log;

import com.google.android.projection.common.UsedByNative;
import com.google.android.projection.proto.Protos;
import com.google.protobuf.ByteString;

/**
 * Controller for a sensor source.
 */
public class SensorSource implements CarServiceProvider {

  /**
   * Log tag; reportLocation uses it for its warning when it has nothing to send.
   */
  public static final String TAG = "AHU.SENSOR";
  /**
   * Bit flags that can be combined with OR and are passed to nativeInit as locationFlags; for
   * example, gyroscope plus accelerometer fusion is 2 | 4 = 6.
   */
  public static final int LOCATION_CHARACTERIZATION_PRIOR_LOCATIONS = 1;
  public static final int LOCATION_CHARACTERIZATION_GYROSCOPE_FUSION = 2;
  public static final int LOCATION_CHARACTERIZATION_ACCELEROMETER_FUSION = 4;
  public static final int LOCATION_CHARACTERIZATION_COMPASS_FUSION = 8;
  public static final int LOCATION_CHARACTERIZATION_WHEEL_SPEED_FUSION = 16;
  public static final int LOCATION_CHARACTERIZATION_STEERING_ANGLE_FUSION = 32;
  public static final int LOCATION_CHARACTERIZATION_CAR_SPEED_FUSION = 64;
  public static final int LOCATION_CHARACTERIZATION_DEAD_RECKONED = 128;
  public static final int LOCATION_CHARACTERIZATION_RAW_GPS_ONLY = 256;


  /**
   * Sentinel for the int override fields meaning "no override". Because it is Integer.MIN_VALUE, a
   * batch value equal to Integer.MIN_VALUE is treated the same as having no override.
   */
  private static final int NOT_SET = Integer.MIN_VALUE;

  /**
   * Sensors registered when no supported sensor list is given.
   */
  private final int[] mDefaultSupportedSensors = {
      SENSOR_TYPE_LOCATION,
      SENSOR_TYPE_SPEED,
      SENSOR_TYPE_COMPASS,
      SENSOR_TYPE_RPM,
      SENSOR_TYPE_ODOMETER,
      SENSOR_TYPE_FUEL,
      SENSOR_TYPE_PARKING_BRAKE,
      SENSOR_TYPE_GEAR,
      SENSOR_TYPE_NIGHT_MODE,
      SENSOR_TYPE_ENVIRONMENT,
      SENSOR_TYPE_HVAC,
      SENSOR_TYPE_DRIVING_STATUS,
      SENSOR_TYPE_ACCELEROMETER_DATA,
      SENSOR_TYPE_GYROSCOPE_DATA,
      SENSOR_TYPE_GPS_SATELLITE_DATA
  };

  /**
   * Returned by getNativeInstance. No Java statement in this class assigns it.
   */
  @UsedByNative
  private long mNativeSensorSource;

  /**
   * The next four fields are fixed in the constructor and read only by create, when it initializes
   * the native side and registers sensors.
   */
  private final int mLocationCharacterization;
  private final int[] mFuelTypes;
  private final int[] mEvConnectorTypes;
  /**
   * Holds the caller's array reference directly, or the default list of 15 types when the caller
   * passed null. Changes the caller makes to that array before create is called change which
   * sensors get registered.
   */
  private final int[] mSupportedSensors;

  /**
   * These are used to override specific types of sensor data.
   */
  private Protos.LocationData mLocationOverride;
  /**
   * Each int override holds NOT_SET, or a value already in the scaled units that the matching
   * native call expects. Each object or Boolean override uses null to mean "not set".
   */
  private int mOverrideSpeedE3 = NOT_SET;
  private int mOverrideBearingE6 = NOT_SET;
  private int mOverridePitchE6 = NOT_SET;
  private int mOverrideRollE6 = NOT_SET;
  private int mOverrideRpmE3 = NOT_SET;
  private int mOverrideKmsE1 = NOT_SET;
  /**
   * The message-typed overrides are stored whole; each report method checks the individual has*
   * fields when it applies them.
   */
  private Protos.FuelData mOverrideFuelLevel;
  private Boolean mOverrideParkingBrake;
  private Protos.Gear mOverrideGear;
  private ByteString mOverrideDiagnostics;
  private Boolean mOverrideNightMode;
  private Protos.EnvironmentData mOverrideEnvironmentData;
  private Protos.HvacData mOverrideHvacData;
  private int mOverrideDrivingStatus = NOT_SET;
  private Protos.AccelerometerData mOverrideAccelerometerData;
  private Protos.GyroscopeData mOverrideGyroscopeData;
  private Protos.GpsSatelliteData mOverrideGpsSatelliteData;

  /**
   * Scales each element and rounds it with Math.round(float), so 35.5f at scale 1000 becomes
   * 35500. A null array gives null rather than an empty array, and nativeReportGpsSatelliteData
   * receives it unchanged.
   */
  private static int[] convertFloatArray(float[] orig, float scale) {
    if (orig == null) {
      return null;
    }
    int[] arr = new int[orig.length];
    for (int i = 0; i < orig.length; i++) {
      arr[i] = Math.round(orig[i] * scale);
    }
    return arr;
  }

  /**
   * fuelTypes and evConnectorTypes must not be null, because their lengths are read here. Each
   * enum is stored as its protobuf wire number.
   */
  public SensorSource(int[] supportedSensors, int locationCharacterization,
      Protos.FuelType[] fuelTypes, Protos.EvConnectorType[] evConnectorTypes) {
    if (supportedSensors == null) {
      mSupportedSensors = mDefaultSupportedSensors;
    } else {
      mSupportedSensors = supportedSensors;
    }

    mLocationCharacterization = locationCharacterization;
    mFuelTypes = new int[fuelTypes.length];
    for (int i = 0; i < fuelTypes.length; i++) {
      mFuelTypes[i] = fuelTypes[i].getNumber();
    }

    mEvConnectorTypes = new int[evConnectorTypes.length];
    for (int i = 0; i < evConnectorTypes.length; i++) {
      mEvConnectorTypes[i] = evConnectorTypes[i].getNumber();
    }
  }

  @Override
  public boolean create(int providerId, long nativeMessageRouter) {
    // A return of 0 from nativeInit counts as success. Only then is each supported type
    // registered, in array order; any other value registers nothing and makes create return false.
    if (nativeInit(providerId, nativeMessageRouter, mLocationCharacterization, mFuelTypes,
        mEvConnectorTypes) == 0) {
      for (int sensorType : mSupportedSensors) {
        nativeRegisterSensor(sensorType);
      }
      return true;
    } else {
      return false;
    }
  }

  @Override
  public void destroy() {
    nativeShutdown();
  }

  @Override
  public long getNativeInstance() {
    return mNativeSensorSource;
  }

  /**
   * Only the first entry of each category in the batch is used. A category that is empty, or whose
   * first entry lacks the key field, clears its override. Each call therefore replaces every
   * override rather than merging with earlier ones.
   */
  public void injectForTest(Protos.SensorBatch batch) {
    if (batch.getLocationDataCount() == 0) {
      mLocationOverride = null;
    } else {
      // Location is the only override pushed right away. reportLocation(null) takes the override
      // branch because mLocationOverride is now non-null. Every other override only takes effect
      // on the next matching report call.
      mLocationOverride = batch.getLocationData(0);
      reportLocation(null);
    }
    if (batch.getSpeedDataCount() == 0 || !batch.getSpeedData(0).hasSpeedE3()) {
      mOverrideSpeedE3 = NOT_SET;
    } else {
      mOverrideSpeedE3 = batch.getSpeedData(0).getSpeedE3();
    }

    // Pitch and roll overrides depend on bearing: if the first compass entry has no bearing, all
    // three are cleared even when pitch or roll are present.
    if (batch.getCompassDataCount() == 0 || !batch.getCompassData(0).hasBearingE6()) {
      mOverrideBearingE6 = NOT_SET;
      mOverridePitchE6 = NOT_SET;
      mOverrideRollE6 = NOT_SET;
    } else {
      mOverrideBearingE6 = batch.getCompassData(0).getBearingE6();
      // Pitch and roll are reset to the sentinel before the checks below, so a pitch or roll
      // missing from the new entry does not keep a value from an earlier batch.
      mOverridePitchE6 = Integer.MIN_VALUE;
      mOverrideRollE6 = Integer.MIN_VALUE;
      if (batch.getCompassData(0).hasPitchE6()) {
        mOverridePitchE6 = batch.getCompassData(0).getPitchE6();
      }
      if (batch.getCompassData(0).hasRollE6()) {
        mOverrideRollE6 = batch.getCompassData(0).getRollE6();
      }
    }

    if (batch.getRpmDataCount() == 0 || !batch.getRpmData(0).hasRpmE3()) {
      mOverrideRpmE3 = NOT_SET;
    } else {
      mOverrideRpmE3 = batch.getRpmData(0).getRpmE3();
    }

    if (batch.getOdometerDataCount() == 0 || !batch.getOdometerData(0).hasKmsE1()) {
      mOverrideKmsE1 = NOT_SET;
    } else {
      mOverrideKmsE1 = batch.getOdometerData(0).getKmsE1();
    }

    if (batch.getFuelDataCount() == 0) {
      mOverrideFuelLevel = null;
    } else {
      mOverrideFuelLevel = batch.getFuelData(0);
    }

    if (batch.getParkingBrakeDataCount() == 0 || !batch.getParkingBrakeData(0).hasParkingBrake()) {
      mOverrideParkingBrake = null;
    } else {
      mOverrideParkingBrake = batch.getParkingBrakeData(0).getParkingBrake();
    }

    if (batch.getGearDataCount() == 0 || !batch.getGearData(0).hasGear()) {
      mOverrideGear = null;
    } else {
      mOverrideGear = batch.getGearData(0).getGear();
    }

    if (batch.getDiagnosticsDataCount() == 0 || !batch.getDiagnosticsData(0).hasDtc()) {
      mOverrideDiagnostics = null;
    } else {
      mOverrideDiagnostics = batch.getDiagnosticsData(0).getDtc();
    }

    if (batch.getNightModeDataCount() == 0 || !batch.getNightModeData(0).hasNightMode()) {
      mOverrideNightMode = null;
    } else {
      mOverrideNightMode = batch.getNightModeData(0).getNightMode();
    }

    if (batch.getEnvironmentDataCount() == 0) {
      mOverrideEnvironmentData = null;
    } else {
      mOverrideEnvironmentData = batch.getEnvironmentData(0);
    }

    if (batch.getHvacDataCount() == 0) {
      mOverrideHvacData = null;
    } else {
      mOverrideHvacData = batch.getHvacData(0);
    }

    if (batch.getDrivingStatusDataCount() == 0 || !batch.getDrivingStatusData(0).hasStatus()) {
      mOverrideDrivingStatus = NOT_SET;
    } else {
      mOverrideDrivingStatus = batch.getDrivingStatusData(0).getStatus();
    }

    if (batch.getAccelerometerDataCount() == 0) {
      mOverrideAccelerometerData = null;
    } else {
      mOverrideAccelerometerData = batch.getAccelerometerData(0);
    }

    if (batch.getGyroscopeDataCount() == 0) {
      mOverrideGyroscopeData = null;
    } else {
      mOverrideGyroscopeData = batch.getGyroscopeData(0);
    }

    if (batch.getGpsSatelliteDataCount() == 0) {
      mOverrideGpsSatelliteData = null;
    } else {
      mOverrideGpsSatelliteData = batch.getGpsSatelliteData(0);
    }
  }

  /**
   * Sets or clears the night mode override. A non-null value is also sent at once; null only
   * clears it and sends nothing.
   */
  public void overrideNightModeData(Boolean nightMode) {
    mOverrideNightMode = nightMode;
    if (nightMode != null) {
      nativeReportNightModeData(nightMode.booleanValue());
    }
  }

  public void reportAccelerometerData(boolean hasX, float x, boolean hasY, float y, boolean hasZ,
      float z) {
    // Scaled by 1000 and later truncated toward zero by the int cast, so 9.8066 becomes 9806.6 and
    // is sent as 9806.
    float xE3 = 1000*x;
    float yE3 = 1000*y;
    float zE3 = 1000*z;
    if (mOverrideAccelerometerData != null) {
      // With an override present, each has flag comes from the override message. An axis missing
      // from the override is reported as absent even if the caller supplied it.
      hasX = mOverrideAccelerometerData.hasAccelerationXE3();
      if (hasX) {
        xE3 = mOverrideAccelerometerData.getAccelerationXE3();
      }
      hasY = mOverrideAccelerometerData.hasAccelerationYE3();
      if (hasY) {
        yE3 = mOverrideAccelerometerData.getAccelerationYE3();
      }
      hasZ = mOverrideAccelerometerData.hasAccelerationZE3();
      if (hasZ) {
        zE3 = mOverrideAccelerometerData.getAccelerationZE3();
      }
    }
    nativeReportAccelerometerData(hasX, (int) xE3, hasY, (int) yE3, hasZ, (int) zE3);
  }

  public void reportCompassData(int bearing, boolean hasPitch, int pitch, boolean hasRoll,
      int roll) {
    // bearing is a whole number scaled by 1e6, so 90 becomes 90000000. A double beyond int range
    // saturates under Java narrowing; any input above 2147 is sent as Integer.MAX_VALUE.
    int bearingE6 = (int) (1000000.0*bearing);
    int pitchE6 = (int) (1000000.0*pitch);
    int rollE6 = (int) (1000000.0*roll);
    if (mOverrideBearingE6 != NOT_SET) {
      bearingE6 = mOverrideBearingE6;
      // A compass override replaces all three values. Its pitch and roll are reported present only
      // if the batch supplied them, whatever the caller passed.
      hasPitch = mOverridePitchE6 != NOT_SET;
      pitchE6 = mOverridePitchE6;
      hasRoll = mOverrideRollE6 != NOT_SET;
      rollE6 = mOverrideRollE6;
    }
    nativeReportCompassData(bearingE6, hasPitch, pitchE6, hasRoll, rollE6);
  }

  public void reportDeadReckoningData(boolean headingIsEstimate, double timeSeconds,
      float[] stdDevs) {
    // Converts seconds to whole milliseconds by truncation, so 1.2345 s becomes 1234.
    int timeMs = (int) (timeSeconds*1e3);
    int[] stdDevsE3;
    // A null stdDevs array becomes an empty array, so the loop below never reads from null.
    if (stdDevs != null) {
      stdDevsE3 = new int[stdDevs.length];
    } else {
      stdDevsE3 = new int[0];
    }
    for (int i=0; i<stdDevsE3.length; ++i) {
      // Multiplying by 1000.0 widens to double, and Math.round returns a long, hence the cast;
      // 0.25 becomes 250.
      stdDevsE3[i] = (int) Math.round(stdDevs[i] * 1000.0);
    }
    nativeReportDeadReckoningData(headingIsEstimate, timeMs, stdDevsE3);
  }

  public void reportDiagnosticsData(byte[] dtc) {
    // An override replaces the whole trouble-code payload; the caller's bytes are not merged in.
    nativeReportDiagnosticsData(
        mOverrideDiagnostics !=  null ? mOverrideDiagnostics.toByteArray() : dtc);
  }

  public void reportDoorData(boolean hasDriverDoor, boolean hasPassengerDoor,
      boolean hasRearLeftDoor, boolean hasRearRightDoor, boolean[] doors) {
    // Door, light, passenger, toll card and sensor error data have no override fields and are
    // passed through unchanged.
    nativeReportDoorData(hasDriverDoor, hasPassengerDoor, hasRearLeftDoor, hasRearRightDoor, doors);
  }

  public void reportDrivingStatusData(int status) {
    nativeReportDrivingStatusData(
        mOverrideDrivingStatus != NOT_SET ? mOverrideDrivingStatus : status);
  }

  public void reportEnvironmentData(boolean hasTemperature, float temperatureSensor,
      boolean hasPressure, float pressure, boolean hasRain, int rain) {
    // Temperature and pressure are rounded to thousandths, so 21.5 becomes 21500. rain is sent
    // unscaled.
    int temperature = (int) Math.round(1000.0 * temperatureSensor);
    int pressureE3 = (int) Math.round(1000.0 * pressure);
    // An override decides every has flag, as in the accelerometer case. A field absent from the
    // override is sent as absent, with the caller's value left in place but marked not present.
    if (mOverrideEnvironmentData != null) {
      hasTemperature = mOverrideEnvironmentData.hasTemperatureE3();
      if (hasTemperature) {
        temperature = mOverrideEnvironmentData.getTemperatureE3();
      }
      hasPressure = mOverrideEnvironmentData.hasPressureE3();
      if (hasPressure) {
        pressureE3 = mOverrideEnvironmentData.getPressureE3();
      }
      hasRain = mOverrideEnvironmentData.hasRain();
      if (hasRain) {
        rain = mOverrideEnvironmentData.getRain();
      }
    }
    nativeReportEnvironmentData(hasTemperature, temperature, hasPressure, pressureE3, hasRain, rain);
  }

  public void reportFuelData(boolean hasFuelLevel, int fuelLevel, boolean hasRange, int range,
      boolean hasLowFuelWarning, boolean lowFuelWarning) {
    // Fuel values are sent unscaled. An override works per field, with each has flag taken from
    // the override message.
    if (mOverrideFuelLevel != null) {
      hasFuelLevel = mOverrideFuelLevel.hasFuelLevel();
      if (hasFuelLevel) {
        fuelLevel = mOverrideFuelLevel.getFuelLevel();
      }
      hasRange = mOverrideFuelLevel.hasRange();
      if (hasRange) {
        range = mOverrideFuelLevel.getRange();
      }
      hasLowFuelWarning = mOverrideFuelLevel.hasLowFuelWarning();
      if (hasLowFuelWarning) {
        lowFuelWarning = mOverrideFuelLevel.getLowFuelWarning();
      }
    }
    nativeReportFuelData(hasFuelLevel, fuelLevel, hasRange, range, hasLowFuelWarning,
        lowFuelWarning);
  }

  public void reportGearData(int gear) {
    // The override is stored as a protobuf enum and sent as its wire number.
    nativeReportGearData(mOverrideGear != null ? mOverrideGear.getNumber() : gear);
  }

  public void reportGpsSatelliteData(int numberInUse, boolean hasNumberInView, int numberInView,
      int[] prns, float[] snrs, boolean[] usedInFix, float[] azimuth, float[] elevation) {
    // The caller's float arrays are converted before the override check. Any override discards
    // them, either by rebuilding them or setting them to null.
    int[] snrsE3 = convertFloatArray(snrs, 1000);
    int[] azimuthE3 = convertFloatArray(azimuth, 1000);
    int[] elevationE3 = convertFloatArray(elevation, 1000);
    if (mOverrideGpsSatelliteData != null) {
      // numberInUse is always replaced when an override exists, with no has check. An unset field
      // gives the protobuf default.
      numberInUse = mOverrideGpsSatelliteData.getNumberInUse();
      hasNumberInView = mOverrideGpsSatelliteData.hasNumberInView();
      if (hasNumberInView) {
        numberInView = mOverrideGpsSatelliteData.getNumberInView();
        int satCount = mOverrideGpsSatelliteData.getSatellitesCount();
        // Satellite arrays are rebuilt only when the override has numberInView and at least one
        // satellite. Otherwise all five arrays are sent as null, even if satellites are listed.
        if (satCount > 0) {
          prns = new int[satCount];
          snrsE3 = new int[satCount];
          usedInFix = new boolean[satCount];
          // Whether azimuth and elevation are sent for every satellite depends only on the first
          // satellite having azimuthE3. Elevation presence is not checked separately.
          boolean hasAzimuthElevation = mOverrideGpsSatelliteData.getSatellites(0).hasAzimuthE3();
          azimuthE3 = hasAzimuthElevation ? new int[satCount] : null;
          elevationE3 = hasAzimuthElevation ? new int[satCount] : null;
          for (int i = 0; i < satCount; i++) {
            Protos.GpsSatellite sat = mOverrideGpsSatelliteData.getSatellites(i);
            prns[i] = sat.getPrn();
            snrsE3[i] = sat.getSnrE3();
            usedInFix[i] = sat.getUsedInFix();
            if (azimuthE3 != null && elevationE3 != null) {
              azimuthE3[i] = sat.getAzimuthE3();
              elevationE3[i] = sat.getElevationE3();
            }
          }
        } else {
          elevationE3 = null;
          azimuthE3 = null;
          usedInFix = null;
          snrsE3 = null;
          prns = null;
        }
      } else {
        usedInFix = null;
        elevationE3 = null;
        azimuthE3 = null;
        snrsE3 = null;
        prns = null;
      }
    }
    nativeReportGpsSatelliteData(numberInUse, hasNumberInView, numberInView, prns, snrsE3,
        usedInFix, azimuthE3, elevationE3);
  }

  public void reportGyroscopeData(boolean hasX, float x, boolean hasY, float y, boolean hasZ,
      float z) {
    // Same scaling and per-axis override rules as reportAccelerometerData; 0.0125 rad/s becomes
    // 12.5 and is sent as 12.
    float xE3 = 1000 * x;
    float yE3 = 1000 * y;
    float zE3 = 1000 * z;
    if (mOverrideGyroscopeData != null) {
      hasX = mOverrideGyroscopeData.hasRotationSpeedXE3();
      if (hasX) {
        xE3 = mOverrideGyroscopeData.getRotationSpeedXE3();
      }
      hasY = mOverrideGyroscopeData.hasRotationSpeedYE3();
      if (hasY) {
        yE3 = mOverrideGyroscopeData.getRotationSpeedYE3();
      }
      hasZ = mOverrideGyroscopeData.hasRotationSpeedZE3();
      if (hasZ) {
        zE3 = mOverrideGyroscopeData.getRotationSpeedZE3();
      }
    }
    nativeReportGyroscopeData(hasX, (int) xE3, hasY, (int) yE3, hasZ, (int) zE3);
  }

  public void reportHvacData(boolean hasTargetTemperature, float targetTemperature,
      boolean hasTemperatureSensor, float temperatureSensor) {
    // Both temperatures are rounded to thousandths. An HVAC override's current temperature
    // replaces the sensor temperature, with has flags taken from the override.
    int targetTemperatureE3 = (int) Math.round(targetTemperature * 1000.0);
    int temperature = (int) Math.round(temperatureSensor * 1000.0);
    if (mOverrideHvacData != null) {
      hasTargetTemperature = mOverrideHvacData.hasTargetTemperatureE3();
      if (hasTargetTemperature) {
        targetTemperatureE3 = mOverrideHvacData.getTargetTemperatureE3();
      }
      hasTemperatureSensor = mOverrideHvacData.hasCurrentTemperatureE3();
      if (hasTemperatureSensor) {
        temperature = mOverrideHvacData.getCurrentTemperatureE3();
      }
    }
    nativeReportHvacData(hasTargetTemperature, targetTemperatureE3, hasTemperatureSensor,
        temperature);
  }

  public void reportLightData(boolean hasAmbientLight, int ambientLight, boolean hasLightControl,
      int lightControl, boolean hasCabinDisplayLight, boolean cabinDisplayLight) {
    nativeReportLightData(hasAmbientLight, ambientLight, hasLightControl, lightControl,
        hasCabinDisplayLight, cabinDisplayLight);
  }

  /**
   * An active override wins even when a real Location is passed. When neither a Location nor an
   * override exists, the method logs a warning and sends nothing.
   */
  public void reportLocation(Location location) {
    int latitude;
    int longitude;
    boolean hasAccuracy;
    int accuracy;
    boolean hasAltitude;
    int altitude;
    boolean hasSpeed;
    int speed;
    boolean hasBearing;
    int bearing;
    if (location != null && mLocationOverride == null) {
      // Degrees scaled by 1e7 and rounded, so 37.4219999 becomes 374219999. Even 180 degrees gives
      // 1800000000, which fits in an int.
      latitude = (int) Math.round(location.getLatitude() * 10000000.0);
      longitude = (int) Math.round(location.getLongitude() * 10000000.0);
      hasAccuracy = location.hasAccuracy();
      // Units by suffix: accuracy in meters E3, altitude in meters E2, speed in m/s E3, bearing in
      // degrees E6. The has flags come straight from the Location.
      accuracy = (int) Math.round(location.getAccuracy() * 1000.0);
      hasAltitude = location.hasAltitude();
      altitude = (int) Math.round(location.getAltitude() * 100.0);
      hasSpeed = location.hasSpeed();
      speed = (int) Math.round(location.getSpeed() * 1000.0);
      hasBearing = location.hasBearing();
      bearing = (int) Math.round(location.getBearing() * 1000000.0);
    } else if (mLocationOverride != null) {
      // Fields missing from the override are sent as 0. Latitude and longitude have no has flag,
      // so a missing coordinate is sent as 0.
      latitude = mLocationOverride.hasLatitudeE7() ? mLocationOverride.getLatitudeE7() : 0;
      longitude = mLocationOverride.hasLongitudeE7() ? mLocationOverride.getLongitudeE7() : 0;
      hasAccuracy = mLocationOverride.hasAccuracyE3();
      accuracy = mLocationOverride.hasAccuracyE3() ? mLocationOverride.getAccuracyE3() : 0;
      hasAltitude = mLocationOverride.hasAltitudeE2();
      altitude = mLocationOverride.hasAltitudeE2() ? mLocationOverride.getAltitudeE2() : 0;
      hasBearing = mLocationOverride.hasBearingE6();
      bearing = mLocationOverride.hasBearingE6() ? mLocationOverride.getBearingE6() : 0;
      hasSpeed = mLocationOverride.hasSpeedE3();
      speed = mLocationOverride.hasSpeedE3() ? mLocationOverride.getSpeedE3() : 0;
    } else {
      Log.w(TAG, "Location and mGpsOverride are both null.");
      return;
    }
    // The timestamp is always sent as 0.
    nativeReportLocation(/*timestamp=*/0L, latitude, longitude, hasAccuracy, accuracy, hasAltitude,
        altitude, hasSpeed, speed, hasBearing, bearing);
  }

  public void reportNightModeData(boolean nightMode) {
    // A boxed Boolean override lets null mean "use the caller's value"; parking brake uses the
    // same pattern.
    nativeReportNightModeData(mOverrideNightMode != null ? mOverrideNightMode.booleanValue() :
          nightMode);
  }

  public void reportOdometerData(double kmsD, boolean hasTripKms, double tripKms) {
    // Odometer is sent in tenths of a kilometer, truncated, so 12345.67 becomes 123456. The
    // override replaces only this total; trip distance is always the caller's, and it is converted
    // even when hasTripKms is false.
    int kms = (int) (10 *kmsD);
    kms = mOverrideKmsE1 != NOT_SET ? mOverrideKmsE1 : kms;
    int tripKmsE1 = (int) (10 * tripKms);
    nativeReportOdometerData(kms, hasTripKms, tripKmsE1);
  }

  public void reportParkingBrakeData(boolean parkingBrake) {
    nativeReportParkingBrakeData(mOverrideParkingBrake != null ? mOverrideParkingBrake.booleanValue()
        : parkingBrake);
  }

  public void reportPassengerData(boolean passengerPresent) {
    nativeReportPassengerData(passengerPresent);
  }

  public void reportRpmData(double rpm) {
    // Scaled by 1000 and truncated, so 2500.5 rpm becomes 2500500. The override is already in the
    // same E3 units.
    int realRpm = (int) (1000 * rpm);
    realRpm = mOverrideRpmE3 != NOT_SET ? mOverrideRpmE3 : realRpm;
    nativeReportRpmData(realRpm);
  }

  /**
   * Report an error related to sensors.
   *
   * @param sensorType the type of sensor that caused the error.
   * @param errorType specific error code.
   */
  public void reportSensorError(int sensorType, int errorType) {
    nativeReportSensorError(sensorType, errorType);
  }

  public void reportSpeedData(float speedMs, boolean hasSpeed, boolean hasUnits, boolean hasValid,
      int status) {
    // Only the speed value is overridden. The three has flags and status always pass through from
    // the caller.
    int speedE3 = (int) (1000*speedMs);
    speedE3 = mOverrideSpeedE3 != NOT_SET ? mOverrideSpeedE3 : speedE3;
    nativeReportSpeedData(speedE3, hasSpeed, hasUnits, hasValid, status);
  }

  public void reportTirePressureData(float[] tirePressuresKpa) {
    int[] tirePressuresE2;
    // A null array becomes an empty one. Each pressure is sent in hundredths of a kPa, rounded, so
    // 230.5 becomes 23050.
    if (tirePressuresKpa != null) {
      tirePressuresE2 = new int[tirePressuresKpa.length];
    } else {
      tirePressuresE2 = new int[0];
    }
    for (int i = 0; i < tirePressuresE2.length; i++) {
      tirePressuresE2[i] = (int) Math.round(100.0 * tirePressuresKpa[i]);
    }
    nativeReportTirePressureData(tirePressuresE2);
  }

  public void reportTollCardData(boolean tollCardPresent) {
    nativeReportTollCardData(tollCardPresent);
  }

  /**
   * Native entry points. Only nativeInit's int result is checked, in create; every report method
   * here discards the int its native call returns.
   */
  private native int nativeInit(int version, long nativeMessageRouter, int locationFlags,
      int[] fuelTypes, int[] evConnectorTypes);

  private native void nativeRegisterSensor(int sensorInstance);

  private native void nativeShutdown();

  private native int nativeReportAccelerometerData(boolean hasX, int xE3, boolean hasY, int yE3,
      boolean hasZ, int zE3);

  private native int nativeReportCompassData(int bearingE6, boolean hasPitch, int pitchE6,
      boolean hasRoll, int rollE6);

  private native int nativeReportDeadReckoningData(boolean headingIsEstimate, int timeMs,
      int[] stdDevsE3);

  private native int nativeReportDiagnosticsData(byte[] dtc);

  private native int nativeReportDoorData(boolean hasDriverDoor, boolean hasPassengerDoor,
      boolean hasRearLeftDoor, boolean hasRearRightDoor, boolean[] isOpen);

  private native int nativeReportDrivingStatusData(int status);

  private native int nativeReportEnvironmentData(boolean hasTemperature, int temperatureE3,
      boolean hasPressure, int pressureE3, boolean hasRain, int rain);

  private native int nativeReportFuelData(boolean hasFuelLevel, int fuelLevel, boolean hasRange,
      int range, boolean hasLowFuelWarning, boolean lowFuelWarning);

  private native int nativeReportGearData(int gear);

  private native int nativeReportGpsSatelliteData(int numberInUse, boolean hasNumberInView,
      int numberInView, int[] prns, int[] snrs, boolean[] usedInFix, int[] azimuth,
      int[] elevation);

  private native int nativeReportGyroscopeData(boolean hasX, int xE3, boolean hasY, int yE3,
      boolean hasZ, int zE3);

  private native int nativeReportHvacData(boolean hasTargetTemperature, int targetTemperatureE3,
      boolean hasTemperatureSensor, int temperatureSensorE3);

  private native int nativeReportLightData(boolean hasAmbientLight, int ambientLight,
      boolean hasLightControl, int lightControl, boolean hasCabinLight, boolean cabinLight);

  private native int nativeReportLocation(long timestamp, int latitudeE7, int longitudeE7,
      boolean hasAccuracy, int accuracyE3, boolean hasAltitude, int altitudeE2, boolean hasSpeed,
      int speedE3, boolean hasBearing, int bearingE6);

  private native int nativeReportNightModeData(boolean enable);

  private native int nativeReportOdometerData(int kmsE1, boolean hasTrip, int tripE1);

  private native int nativeReportParkingBrakeData(boolean enable);

  private native int nativeReportPassengerData(boolean passenger);

  private native int nativeReportRpmData(int rpmE3);

  private native int nativeReportSensorError(int sensorInstance, int errorCode);

  private native int nativeReportSpeedData(int speedE3, boolean hasSpeedDisplayUnits,
      boolean hasDrivingStatus, boolean hasCorrectedSpeedE3, int status);

  private native int nativeReportTirePressureData(int[] tirePressuresKpa);

  private native int nativeReportTollCardData(boolean inserted);

  /**
   * Values passed to nativeRegisterSensor by create and listed in mDefaultSupportedSensors. Types
   * 9 and 14 to 18 are left out of that default list.
   */
  public static final int SENSOR_TYPE_LOCATION = 1;
  public static final int SENSOR_TYPE_COMPASS = 2;
  public static final int SENSOR_TYPE_SPEED = 3;
  public static final int SENSOR_TYPE_RPM = 4;
  public static final int SENSOR_TYPE_ODOMETER = 5;
  public static final int SENSOR_TYPE_FUEL = 6;
  public static final int SENSOR_TYPE_PARKING_BRAKE = 7;
  public static final int SENSOR_TYPE_GEAR = 8;
  public static final int SENSOR_TYPE_OBDII_DIAGNOSTIC_CODE = 9;
  public static final int SENSOR_TYPE_NIGHT_MODE = 10;
  public static final int SENSOR_TYPE_ENVIRONMENT = 11;
  public static final int SENSOR_TYPE_HVAC = 12;
  public static final int SENSOR_TYPE_DRIVING_STATUS = 13;
  public static final int SENSOR_TYPE_DEAD_RECKONING_DATA = 14;
  public static final int SENSOR_TYPE_PASSENGER_DATA = 15;
  public static final int SENSOR_TYPE_DOOR_DATA = 16;
  public static final int SENSOR_TYPE_LIGHT_DATA = 17;
  public static final int SENSOR_TYPE_TIRE_PRESSURE_DATA = 18;
  public static final int SENSOR_TYPE_ACCELEROMETER_DATA = 19;
  public static final int SENSOR_TYPE_GYROSCOPE_DATA = 20;
  public static final int SENSOR_TYPE_GPS_SATELLITE_DATA = 21;

  /**
   * Numbered gears run from 1 to 10. Neutral is 0, and drive, park and reverse start at 100.
   */
  public static final int GEAR_NEUTRAL = 0;
  public static final int GEAR_1 = 1;
  public static final int GEAR_2 = 2;
  public static final int GEAR_3 = 3;
  public static final int GEAR_4 = 4;
  public static final int GEAR_5 = 5;
  public static final int GEAR_6 = 6;
  public static final int GEAR_7 = 7;
  public static final int GEAR_8 = 8;
  public static final int GEAR_9 = 9;
  public static final int GEAR_10 = 10;
  public static final int GEAR_DRIVE = 100;
  public static final int GEAR_PARK = 101;
  public static final int GEAR_REVERSE = 102;

}
