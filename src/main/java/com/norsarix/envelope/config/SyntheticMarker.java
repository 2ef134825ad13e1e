package com.norsarix.envelope.config;

/**
 * Marker class for generating synthetic classes.   
 */ 
class SyntheticMarker 
{
}
