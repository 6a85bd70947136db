/*
 * Reads the information stored for a computer's network connection from the private
 * "pc_net_info_preference" file, using one shared lazily created instance. The getters cover a
 * prepared flag, a netcard count and two slots, suffixed 1 and 2, each holding a MAC, an IP, a
 * code and an SSID. Each getter returns a fixed default when its key is absent: false, 0 or an
 * empty string.
 */
package com.drarivik.transfer.transfer.prefs;

import android.content.Context;

import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.common.utils.PreferenceHelper;

public class PcNetInfoPrefs extends PreferenceHelper {
    private static PcNetInfoPrefs instance = null;
    public static PcNetInfoPrefs getInstance() {
        if(instance == null) {
            instance = new PcNetInfoPrefs();
        }
        return instance;
    }

    private PcNetInfoPrefs() {
        super(KApplication.getInstance(), "pc_net_info_preference", Context.MODE_PRIVATE);
    }

    private static final String KEY_PREPARED = "key_prepared";

    /**
     * False until something stores true under "key_prepared" in this same file.
     */
    public boolean isPrepared() {
        return this.getBoolean(KEY_PREPARED,false);
    }

    public int getPcNetcard(){
        return this.getInt("pc_netcard",0);
    }

    public String getPcMac1(){
        return this.getString("pc_mac1","");
    }

    public String getPcIp1(){
        return this.getString("pc_ip1","");
    }

    public String getPcCode1(){
        return this.getString("pc_code1","");
    }

    public String getPcSsid1(){
        return this.getString("pc_ssid1","");
    }

    public String getPcMac2(){
        return this.getString("pc_mac2","");
    }

    public String getPcIp2(){
        return this.getString("pc_ip2","");
    }

    public String getPcCode2(){
        return this.getString("pc_code2","");
    }

    public  String getPcSsid2(){
        return this.getString("pc_ssid2","");
    }
}
