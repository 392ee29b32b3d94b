/*
 * Builds one icon-label-amount row of a bill by inflating a fixed layout into itself and filling
 * it from the constructor arguments.
 */
package com.cynonex.weiju.ui.life.bill;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.ui.widget.CircleImageView;

public class BillContentItem extends RelativeLayout {

	/**
	 * 
	 * 添加一个账单的项
	 * @param context
	 * @param resId 图标id
	 * @param text  显示的文本 例如：应收
	 * @param value  金额
	 */
	public BillContentItem(Context context,int resId,String text,float value) {
		super(context, null);
		inflate(context, R.layout.life_bill_content_item, this);
		CircleImageView ivItem = (CircleImageView) findViewById(R.id.life_bill_content_item_ic);
		TextView tvItem = (TextView) findViewById(R.id.life_bill_content_item_text);
		TextView tvValue = (TextView) findViewById(R.id.life_bill_content_item_value);
		ivItem.setImageResource(resId);
		tvItem.setText(text);
		// The amount is shown with exactly two decimals after the currency symbol resource, e.g.
		// 12.5 becomes the symbol followed by "12.50"; the decimal separator follows the default
		// locale.
		tvValue.setText(getResources().getString(R.string.life_bill_ring_sym)+String.format("%.2f", value));
	}

}
