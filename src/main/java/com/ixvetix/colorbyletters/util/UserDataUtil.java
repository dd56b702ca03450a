/*
 * Keeps the player's coin balance and two counters in static fields, loaded by init from the
 * shared "cross_stitch" preferences and written back on every change. The balance is stored under
 * "video_coins" as a string from Base64DesUtil.encrypt and is also cached in that encrypted form.
 * Adding, using and reading coins re-derive the plain value from the cached string before acting.
 * init must run first, since until then the fields hold their Java defaults.
 */
package com.ixvetix.colorbyletters.util;

import android.content.SharedPreferences;

import com.ixvetix.colorbyletters.IxveTixApplication;

public class UserDataUtil {
    public static boolean coinsMatch = false;
    private static int importNum;
    private static int clearNum;
    private static int coins;
    private static String encryptedCoins;

    private static int expectedCoins = -1;

    /**
     * If "video_coins" holds an int instead of a string, getString throws ClassCastException; that
     * int is then read, removed and saved again as an encrypted string, so later reads find a
     * string.
     */
    public static void init() {
        SharedPreferences sp = SharedPreferencesUtil.getInstance(IxveTixApplication.getInstance());
        try {
            encryptedCoins = sp.getString("video_coins", Base64DesUtil.encrypt("-1"));
            coins = Integer.parseInt(Base64DesUtil.decrypt(encryptedCoins));
        } catch (ClassCastException cce) {
            try {
                int _coins = sp.getInt("video_coins", -1);
                SharedPreferences.Editor editor = sp.edit();
                editor.remove("video_coins");
                encryptedCoins = Base64DesUtil.encrypt("" + _coins);
                editor.putString("video_coins", encryptedCoins);
                editor.commit();
                coins = _coins;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        clearNum = sp.getInt("clear_num", 0);
        // -1 marks a missing "import_num"; then the "first_import" flag sets the starting count, 1
        // when it is absent or true and 0 when it is false.
        int temp = sp.getInt("import_num", -1);
        if (temp != -1) {
            importNum = temp;
        } else {
            if (sp.getBoolean("first_import", true)) {
                importNum = 1;
            } else {
                importNum = 0;
            }
        }
    }

    /**
     * Each counter change is saved at once through SharedPreferencesUtil.putInt, so memory and
     * storage stay in step.
     */
    public static void addImportNum(int number) {
        importNum += number;
        saveImportNum();
    }

    public static void reduceImportNum() {
        importNum--;
        saveImportNum();
    }

    public static void setImportNum(int number) {
        importNum = number;
        saveImportNum();
    }

    public static void addClearNum(int number) {
        clearNum += number;
        saveClearNum();
    }

    public static void reduceClearNum() {
        clearNum--;
        saveClearNum();
    }

    public static void setClearNum(int number) {
        clearNum = number;
        saveClearNum();
    }

    /**
     * When decrypting the cached string throws, it is reloaded from storage and decrypted again;
     * if that also fails, the change applies to the coins value last held in memory.
     */
    public static void addCoins(int number) {
        try {
            coins = Integer.parseInt(Base64DesUtil.decrypt(encryptedCoins));
        } catch (Exception e) {
            encryptedCoins = SharedPreferencesUtil.getString(IxveTixApplication.getInstance(), "video_coins", Base64DesUtil.encrypt("-1"));
            try {
                coins = Integer.parseInt(Base64DesUtil.decrypt(encryptedCoins));
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        coins += number;
        saveCoins();
    }

    public static void useCoins(int number) {
        try {
            coins = Integer.parseInt(Base64DesUtil.decrypt(encryptedCoins));
        } catch (Exception e) {
            encryptedCoins = SharedPreferencesUtil.getString(IxveTixApplication.getInstance(), "video_coins", Base64DesUtil.encrypt("-1"));
            try {
                coins = Integer.parseInt(Base64DesUtil.decrypt(encryptedCoins));
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        coins -= number;
        saveCoins();
    }

    public static void saveCoins(int number) {
        coins = number;
        saveCoins();
    }

    /**
     * Encrypts the decimal form of coins, refreshes the cache and stores it; any exception is only
     * printed, and the cache keeps its previous value if encryption throws.
     */
    private static void saveCoins() {
        try {
            encryptedCoins = Base64DesUtil.encrypt("" + coins);
            SharedPreferencesUtil.putString(IxveTixApplication.getInstance(), "video_coins", encryptedCoins);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void saveImportNum() {
        SharedPreferencesUtil.putInt(IxveTixApplication.getInstance(), "import_num", importNum);
    }

    private static void saveClearNum() {
        SharedPreferencesUtil.putInt(IxveTixApplication.getInstance(), "clear_num", clearNum);
    }

    /**
     * Records number and sets coinsMatch when it equals the in-memory coins, compared without
     * decrypting again; this method never sets the flag back to false.
     */
    public static void checkCoinsValue(int number) {
        expectedCoins = number;
        if (expectedCoins == coins) {
            coinsMatch = true;
        }
    }

    public static int getImportNum() {
        return importNum;
    }

    public static int getClearNum() {
        return clearNum;
    }

    public static int getCoins() {
        try {
            coins = Integer.parseInt(Base64DesUtil.decrypt(encryptedCoins));
        } catch (Exception e) {
            encryptedCoins = SharedPreferencesUtil.getString(IxveTixApplication.getInstance(), "video_coins", Base64DesUtil.encrypt("-1"));
            try {
                coins = Integer.parseInt(Base64DesUtil.decrypt(encryptedCoins));
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        return coins;
    }
}
