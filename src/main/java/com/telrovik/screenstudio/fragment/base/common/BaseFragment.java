package com.telrovik.screenstudio.fragment.base.common;

/**
 * The menu fragments' base: BaseFragment2 under the name they extend (gives {@code activity}).
 */
public class BaseFragment extends BaseFragment2 {
}
