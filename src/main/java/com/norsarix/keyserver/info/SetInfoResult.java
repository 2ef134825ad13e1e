package com.norsarix.keyserver.info;

import com.norsarix.keyserver.response.AccountStatus;

/**
 * Result object of a set info request
 */
public interface SetInfoResult extends AccountStatus 
{
	
}
