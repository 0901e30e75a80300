/*
 * Reuses ProfitGridAdapter unchanged for the wallet grid; only the type differs.
 */
package com.xy.profit.allian.ui.adapter;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * 首页钱包格子的适配器：格子与功能格子相同，每格显示图标(logo_resid 或 logo 地址)和名称(name)
 */
public class WalletGridAdapter extends ProfitGridAdapter {

    public WalletGridAdapter(Context context, List<HashMap<String, String>> data) {
        super(context, data);
    }
}
