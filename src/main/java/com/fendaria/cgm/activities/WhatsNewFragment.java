/*
 * Inflates whichever layout resource the caller passes in the "LAYOUT" argument.
 */
package com.fendaria.cgm.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class WhatsNewFragment extends BaseFragment
{
    private int m_layout;
    private View m_view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
        Bundle args = getArguments();
        // When "LAYOUT" is missing, the default is 0, which is passed on to inflate.
        m_layout = args.getInt("LAYOUT", 0);
        m_view = inflater.inflate(m_layout, container, false);

		return m_view;
	}
}
