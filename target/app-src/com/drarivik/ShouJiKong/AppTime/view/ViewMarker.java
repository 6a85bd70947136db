package com.drarivik.ShouJiKong.AppTime.view;

/**
 * Declares no members and only marks implementing types.
 */
interface ViewMarker 
{

}
