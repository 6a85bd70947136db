package com.drarivik.pcservice.transverters;

public interface MicroServiceTransverter {


    int connectDevice(String devType, String devId);



    void disconnectDevice();


    void setActiveDevice(String devType, String devId, String extra);

    /**
     * The flag says whether transfer history is cleared along with the trust change.
     */
    void notifyTrustInfoChanged(String deviceIdentity, boolean isClearTransferHistory);


}
