/*
 * Labelled input row that combines an optional required-field star, a description and an EditText.
 * Its setters configure the EditText, and an optional mask keeps the field disabled until it is
 * tapped.
 */
package com.renlarex.ip.uiwidget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlarex.ip.R;
import com.renlarex.ip.authentication.IInputEnabled;

/**
 * TextView提示与输入框
 */
public class InfoInputTextView extends LinearLayout {
	private Context mContext;
	private TextView tvStar, tvDesc;
	private EditText etEdit;
	private View disableMask;

	public InfoInputTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initViews();
	}

	private void initViews() {
		inflate(mContext, R.layout.info_input_textview, this);
		tvStar = (TextView) findViewById(R.id.tv_star);
		tvDesc = (TextView) findViewById(R.id.tv_desc);
		etEdit = (EditText) findViewById(R.id.et_edit_area);
		disableMask = findViewById(R.id.tv_disable_mask);
	}

	/**
	 * 初始化自定义view的值
	 * 
	 * @param isStar
	 *            是否显示红色必填星号
	 * @param tv_desc
	 *            TextView的输入提示
	 * @param editHint
	 *            EditText的默认显示文字
	 * @param inputType
	 *            EditText的InputType类型
	 */
	public void initInputTextView(boolean isStar, String tv_desc, String editHint, int inputType) {
		// The star is only ever shown here; passing false leaves whatever visibility the layout
		// gives it.
		if (isStar) {
			tvStar.setVisibility(View.VISIBLE);
		}
		tvDesc.setText(tv_desc);
		etEdit.setHint(editHint);
		etEdit.setInputType(inputType);
	}

	/**
	 * 获取编辑内容
	 * 
	 * @return
	 */
	public Editable getText() {
		return etEdit.getText();
	}

	/**
	 * 设置是否有点击能力
	 * 
	 * @param enableCallback
	 */
	public void setDiasbleAbility(final IInputEnabled enableCallback) {
		// Without a callback the mask gets no listener, so the field stays disabled.
		etEdit.setEnabled(false);
		disableMask.setVisibility(VISIBLE);
		if (enableCallback != null) {
			disableMask.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					disableMask.setVisibility(GONE);
					etEdit.setEnabled(true);
					// Focus is requested only after the field is enabled again, since a disabled
					// EditText would not be ready for typing.
					etEdit.requestFocus();
					// 设置EditText的光标在内容的当前末尾
					if (!TextUtils.isEmpty(etEdit.getText()))
						etEdit.setSelection(etEdit.getText().length());
					enableCallback.onEnabled();
				}
			});
		}

	}

	/**
	 * 设置EditText的内容
	 * 
	 * @param text
	 */
	public void setText(String text) {
		etEdit.setText(text);
	}

	/**
	 * 设置EditText最大长度
	 * 
	 * @param maxLength
	 */
	public void setEdMaxLength(int maxLength) {
		// Replaces every existing input filter with a single length filter. For example, a
		// maxLength of 11 stops input at 11 characters.
		etEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}

	/**
	 * 设置EditText不可编辑
	 */
	public void setEdNotEdit() {
		// Only focus is turned off; setText can still replace the content.
		etEdit.setFocusable(false);
	}

	/**
	 * 设置文本行数显示
	 */
	public void setSingleLine() {
		etEdit.setSingleLine();
	}

	/**
	 * 设置文本过长显示
	 */
	public void setTooLength() {
		// When the text is too long, its beginning is elided so that the end stays visible.
		etEdit.setEllipsize(TextUtils.TruncateAt.START);
	}

}
