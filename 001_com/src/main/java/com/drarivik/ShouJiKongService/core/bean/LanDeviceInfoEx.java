/*
 * Extends a scanned device with an optional TransferConfig. It copies every field of an existing
 * LanDeviceInfo and answers trust and transfer-id queries from that config.
 */
package com.drarivik.ShouJiKongService.core.bean;

import com.drarivik.ShouJiKongService.transfer.bean.TransferConfig;

public class LanDeviceInfoEx extends LanDeviceInfo
{

    private TransferConfig transfer = null;

    public LanDeviceInfoEx(LanDeviceInfo info)
    {
        this.setAppVersion(info.getAppVersion());
        this.setDevAccount(info.getDevAccount());
        this.setDevCategory(info.getDevCategory());
        this.setDevModel(info.getDevModel());
        this.setDevName(info.getDevName());
        // The copy's rapid name is the source's display name, so a source with an empty rapid name
        // yields a copy whose rapid name equals devName.
        this.setDevRapidName(info.getDisplayName());
        this.setDevType(info.getDevType());
        this.setIdentity(info.getIdentity());
        this.setIndex(info.getIndex());
        this.setIp(info.getIp());
        this.setKmqVersion(info.getKmqVersion());
        // setSelf runs after setIdentity, so the source's self flag overrides whatever the
        // identity comparison set.
        this.setSelf(info.isSelf());
        this.setMac(info.getMac());
        this.setStatus(info.getStatus());
        this.setTo(info.getTo());
    }

    public final void setTransfer(TransferConfig transfer)
    {
        this.transfer = transfer;
    }

    public final boolean isTrusted()
    {
        if (this.transfer == null)
        {
            return false;
        }
        else
        {
            return this.transfer.isTrusted();
        }
    }

    public final long getTransferId()
    {
        // Without a config the transfer id is -1 and isTrusted is false; otherwise the id is the
        // config's start time.
        if (this.transfer == null)
        {
            return -1;
        }
        return this.transfer.getStartTime();
    }
}
