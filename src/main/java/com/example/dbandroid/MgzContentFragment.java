package com.example.dbandroid;

import com.example.entity.ALLVARIABLE;

/**
 * The magazine tab: the book tab's grid and classify list for the magazine kind.
 */
public class MgzContentFragment extends BookContentFragment {
	{
		type = ALLVARIABLE.getMtype();
	}
}
