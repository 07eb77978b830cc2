package com.wellera.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellera.R;

/**
 * 已回签的协议书: the same list as NotSignedAgreementFragment, asked for with state 1 and without
 * the "all agreements" entry.
 */
public class SignedAgreementFragment extends NotSignedAgreementFragment {

    public SignedAgreementFragment() {
        state = "1";//1:已签署
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(R.id.all_myagreement).setVisibility(View.GONE);
        return view;
    }
}
