package com.drarivik.ShouJiKongService.selfupgrade;

/****************************************************************************************
 * @ClassName: UnusedHolder
 * @Description: 
 * 占位类
 *****************************************************************************************/
public final class UnusedHolder
{
}
