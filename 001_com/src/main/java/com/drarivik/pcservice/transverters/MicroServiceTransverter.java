package com.drarivik.pcservice.transverters;

public interface MicroServiceTransverter {


    int connectDevice(String ip, String identity);



    void disconnectDevice();


    void setActiveDevice(String ip, String identity, String name);

    /**
     * The flag says whether the device is now trusted.
     */
    void notifyTrustInfoChanged(String deviceIdentity, boolean isTrust);


}
