package com.cmcm.support;

/**
 * Stand-in for the callback interface of the cmcm support (statistics) SDK; the app hands one in
 * with its init parameters and the SDK calls none of it here.
 */
public interface q {
}
