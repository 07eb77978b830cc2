package com.wellera.fragments;

import app.adapter.AgreementAdapter;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.wellera.R;

/**
 * 已回签的协议书: the same list as NotSignedAgreementFragment, asked for with state 1 and without
 * the "all agreements" entry; its rows (AgreementAdapter) open the signed text.
 */
public class SignedAgreementFragment extends NotSignedAgreementFragment {
    private AgreementAdapter signedAdapter;

    public SignedAgreementFragment() {
        state = "1";//1:已签署
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(R.id.all_myagreement).setVisibility(View.GONE);
        signedAdapter = new AgreementAdapter(context);
        ((ListView) view.findViewById(R.id.not_signed_lv)).setAdapter(signedAdapter);
        return view;
    }

    @Override
    protected void onHandlerMessage(Message m) {
        super.onHandlerMessage(m);
        if (m.what == 1) {
            signedAdapter.setAgreements(agreements);
        }
    }
}
