package com.example.dbandroid;

import com.example.entity.ALLVARIABLE;

/**
 * The paper tab: the book tab's grid and classify list for the paper kind.
 */
public class PaperContentFragment extends BookContentFragment {
	{
		type = ALLVARIABLE.getPtype();
	}
}
