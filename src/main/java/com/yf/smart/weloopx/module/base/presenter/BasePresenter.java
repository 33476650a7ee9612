package com.yf.smart.weloopx.module.base.presenter;

/** Base of the app's presenters. */
public class BasePresenter {
}
