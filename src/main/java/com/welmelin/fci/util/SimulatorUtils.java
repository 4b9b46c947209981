/*
 * Guesses whether the app runs on an emulator by joining four heuristics with short-circuit OR:
 * build properties, a missing light sensor, a carrier name of android, and a missing or unnamed
 * Bluetooth adapter. Each check catches and logs its own exceptions and treats a failure as a real
 * device, and the outer method also returns false on any exception.
 */
package com.welmelin.fci.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

public class SimulatorUtils {

    /**
     * Checks hardware features, light sensor, operator name and bluetooth.
     * @param context a non-null context reference.
     * @return true if any check points to a simulator.
     */
    public static boolean isSimulator(Context context) {
        try {
            // The cheap static Build check runs first, and each later check runs only if the
            // earlier ones returned false.
            return  checkFeatures() ||
                    checkLightSensorManager(context) ||
                    checkOperatorName(context) ||
                    checkBlueTooth();
        } catch (Exception e) {
            return false;
        }
    }

    // 比较BULD里面的厂商、版本等信息
    private static boolean checkFeatures(){
        // Starts as false, so an exception while reading Build fields counts as a real device.
        boolean r = false;
        try {
            // Only the fingerprint is lowercased before matching; MODEL, HARDWARE, MANUFACTURER
            // and BRAND are matched case-sensitively, so a model containing emulator in lower case
            // does not match the Emulator test.
            String buildFingerPrint = Build.FINGERPRINT.toLowerCase();
            String buildModel = Build.MODEL;

            // && binds tighter than ||, so the x86 ABI counts only at SDK 23 or lower (API 19
            // included), and BRAND and DEVICE must both start with "generic".
            r =  buildFingerPrint.startsWith("generic") || buildFingerPrint.contains("vbox") ||
                    buildFingerPrint.contains("test-keys") || buildModel.contains("google_sdk") ||
                    buildModel.contains("Emulator") || buildModel.contains("virtual machine") ||
                    buildModel.contains("SIMULATOR") || buildModel.contains("Android SDK built for x86") ||
                    Build.HARDWARE.contains("vbox86") || Build.MANUFACTURER.contains("Genymotion") ||
                    "x86".equals(Build.CPU_ABI) &&(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M || Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) ||
                    Build.BRAND.startsWith("generic")  && Build.DEVICE.startsWith("generic") ||
                    "google_sdk".equals(Build.PRODUCT);

        }  catch (Exception e) {
            Log.w("SimulatorUtils", "if Exception", e);
        }

        return r;
    }

    // 没有蓝牙的话，一般都是模拟器
    private static boolean checkBlueTooth(){
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) return true;
            // An adapter that exists but reports an empty or null name is treated the same as
            // having no adapter.
            if (TextUtils.isEmpty(bluetoothAdapter.getName())) return true;
        }catch (Exception e) {
            Log.w("SimulatorUtils", "bt Exception" , e);
        }

        return false;
    }

    // 没有光传感器的话，视为模拟器
    private static boolean checkLightSensorManager(Context context) {
        try {
            SensorManager sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
            // getDefaultSensor returns null when the device has no light sensor.
            Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (lightSensor == null) return true;
        } catch (Exception e) {
            Log.w("SimulatorUtils", "lsm Exception",e);
        }
        return false;
    }

    // 运营商名称为 "android" 的话，视为模拟器
    private static boolean checkOperatorName(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operatorName = telephonyManager.getNetworkOperatorName();
            // The match ignores case through toLowerCase; a null operator name throws, which is
            // caught and counted as not a simulator.
            if ("android".equals(operatorName.toLowerCase())) return true;
        }catch (Exception e) {
            Log.w("SimulatorUtils", "on Exception", e);
        }
        return false;
    }
}
