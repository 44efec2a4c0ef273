/*
 * Collects device facts for reports: OS release, brand, model and manufacturer from Build, a local
 * IPv4 address, storage and RAM sizes in MiB, and the screen size. Each call reads the system
 * afresh. The IP and storage lookups log failures and return "" or 0.
 */
package com.cyroza.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class DevicesUtils {

    /**
     * 1,048,576 bytes. Integer division truncates, so 3,221,225,472 bytes gives 3072 and 1,048,575
     * bytes gives 0.
     */
    private static final long MEBI = 1024L * 1024L;

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback, or "".
     */
    public static String getLocalIpAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6 addresses are passed over, and the first IPv4 address in enumeration
                    // order wins.
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Also catches the NullPointerException from Collections.list when
            // getNetworkInterfaces finds no interfaces and returns null.
            PTDebug.log_warning(e);
        }
        return "";
    }

    /**
     * Total storage in MiB: the internal data partition, or the external storage when internal is
     * false.
     */
    public static long totalSpaceMebi(boolean internal) {
        try {
            StatFs statFs = new StatFs((internal ? Environment.getDataDirectory()
                    : Environment.getExternalStorageDirectory()).getPath());
            return statFs.getTotalBytes() / MEBI;
        } catch (Exception e) {
            PTDebug.log_warning(e);
            // A missing or unreadable volume reports 0 MiB.
            return 0;
        }
    }

    /** Free RAM in MiB. */
    public static long getAvailMemory(Context context) {
        return memoryInfo(context).availMem / MEBI;
    }

    /** Total RAM in MiB. */
    public static long getTotalMemory(Context context) {
        return memoryInfo(context).totalMem / MEBI;
    }

    /** The screen as "width*height" in pixels. */
    public static String getMobilePhoneSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The numbers come from the resources' current display metrics, for example "1080*2340".
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without the service the info keeps its zeroed fields, so both memory getters return 0.
        if (am != null) {
            am.getMemoryInfo(info);
        }
        return info;
    }
}
