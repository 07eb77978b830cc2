package com.wellera.question;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellera.R;

/**
 * Shown for a question whose engine mode the app does not know.
 */
public class EmptyQuestionFragment extends BaseQuestionFragment {

    public static EmptyQuestionFragment newInstance() {
        return new EmptyQuestionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_empty_question, container, false);
    }
}
