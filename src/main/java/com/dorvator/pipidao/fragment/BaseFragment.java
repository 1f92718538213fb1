package com.dorvator.pipidao.fragment;

import android.support.v4.app.Fragment;

/**
 * 每个Fragment继承的父类
 */
public abstract class BaseFragment extends Fragment {

}
