package android.support.v4.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the obfuscated support-library Fragment ("android.support.v4.a.h") that the app's
 * fragments extend: each short name hands on to the served support-v4 r7 Fragment.
 */
public class h extends Fragment {

    /** onCreateView */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    /** onCreate */
    public void f(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        f(savedInstanceState);
    }

    /** onAttach */
    public void a(Context context) {
        super.onAttach((Activity) context);
    }

    @Override
    public void onAttach(Activity activity) {
        a((Context) activity);
    }

    /** onStart */
    public void l() {
        super.onStart();
    }

    @Override
    public void onStart() {
        l();
    }

    /** onResume */
    public void m() {
        super.onResume();
    }

    @Override
    public void onResume() {
        m();
    }

    /** onPause */
    public void n() {
        super.onPause();
    }

    @Override
    public void onPause() {
        n();
    }

    /** onDestroy */
    public void q() {
        super.onDestroy();
    }

    @Override
    public void onDestroy() {
        q();
    }

    /** onDetach */
    public void s() {
        super.onDetach();
    }

    @Override
    public void onDetach() {
        s();
    }

    /** onActivityResult */
    public void a(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        a(requestCode, resultCode, data);
    }

    /** getActivity */
    public i f() {
        return (i) getActivity();
    }

    /** getContext */
    public Context e() {
        return getActivity();
    }

    /** getArguments */
    public Bundle c() {
        return getArguments();
    }

    /** getResources */
    public Resources g() {
        return getResources();
    }

    /** getString */
    public String a(int resId) {
        return getString(resId);
    }

    /** startActivityForResult */
    public void a(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /** getView */
    public View k() {
        return getView();
    }
}
