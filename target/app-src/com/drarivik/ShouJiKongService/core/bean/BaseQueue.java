package com.drarivik.ShouJiKongService.core.bean;

import java.io.Serializable;

/**
 * Empty Serializable base; subclasses become Serializable through it.
 */
public class BaseQueue implements Serializable
{
    private static final long serialVersionUID = -2149375829191414299L;

}
