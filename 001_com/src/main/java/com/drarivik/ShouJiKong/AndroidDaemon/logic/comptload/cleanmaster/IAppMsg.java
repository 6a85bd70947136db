package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster;

/**
 * One market request as the request managers send it (URL, body, caching, parser): the
 * self-upgrade module's IAppMsg under the name the market code imports.
 */
public interface IAppMsg extends com.drarivik.ShouJiKongService.upgrade.IAppMsg {
}
