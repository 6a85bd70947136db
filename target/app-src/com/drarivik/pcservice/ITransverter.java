package com.drarivik.pcservice;

import com.drarivik.pcservice.transverters.GeneralTransverter;
import com.drarivik.pcservice.transverters.MicroServiceTransverter;
import com.drarivik.pcservice.transverters.PageTransverter;

/**
 * Joins the three transverter interfaces, so one loaded plugin object serves every dispatcher
 * call.
 */
public interface ITransverter extends GeneralTransverter, MicroServiceTransverter, PageTransverter {

}
