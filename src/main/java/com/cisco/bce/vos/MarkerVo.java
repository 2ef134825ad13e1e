package com.cisco.bce.vos;

/**
 * Marker interface for model objects.
 */
public interface MarkerVo {

}
