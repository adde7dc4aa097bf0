/*
 * A composite view that inflates the equipment-manager header and switches it between verify,
 * replace-ID, reset-password, completed and verified modes by toggling the visibility of its rows
 * and buttons. Clicks are validated locally and then forwarded to an OnLayoutClickListener; with
 * no listener set, the validated actions do nothing beyond the mode change. Shared state is mId
 * (set by setSid), mPsw (the last accepted password), mIsVerify (which callback the confirm button
 * fires) and mEditable (read when showing the verified mode). setEditable must be called before
 * setVerfySuccessView for its value to take effect.
 */
package com.zj.swtxgl.equipment.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zj.swtxgl.AppMain;
import com.zj.swtxgl.R;
import com.zj.swtxgl.util.ToastUtils;

public class EquipManagerTopLayout extends FrameLayout implements View.OnClickListener {

    private EditText mEtId, mEtPsw,mEtSurePsw;

    /**
     * Set only by setSid and passed to reSetID; it stays 0 until setSid is called.
     */
    private int mId;
    /**
     * Updated only when the confirm or reset button accepts input, so getmPsw returns "" until
     * then.
     */
    private String mPsw="";

    private RelativeLayout mRlEditId,mRlEditPsw;
    //确定
    private Button mBtnInputPsw;
    /**
     * The confirm button calls verfifyEquip when this is true and reSetID when false;
     * setDefaultView sets it true and setResetIDView sets it false.
     */
    private boolean mIsVerify =true;//是否是验证界面
    private View mLine3;

    private ConstraintLayout mClPswAagin;
    private Button mBtnResetPsw;

    /**
     * Read only in setVerfySuccessView, where false keeps both edit rows invisible.
     */
    private boolean mEditable = true;//是否可以选择设置
    public EquipManagerTopLayout(Context context) {
        this(context,null);
    }



    /**
     * The layout must be inflated before initView, because findViewById needs the children, and
     * setDefaultView in initData needs those fields to be set.
     */
    public EquipManagerTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.layout_equip_manager_top,this);
        initView();
        initData();
        bindListener();
    }

    private void initView() {
        mEtId = findViewById(R.id.et_id);
        mEtPsw = findViewById(R.id.et_psw);
        mEtSurePsw = findViewById(R.id.et_psw_again);

        mRlEditId = findViewById(R.id.rl_edit_id);
        mRlEditPsw = findViewById(R.id.rl_edit_psw);

        mBtnInputPsw = findViewById(R.id.btn_sure_psw);
        mBtnResetPsw = findViewById(R.id.btn_reset_psw);
        mLine3 = findViewById(R.id.line_third);
        mClPswAagin = findViewById(R.id.cl_third);
    }

    private void initData() {
        setDefaultView();
    }

    private void bindListener() {
        mRlEditId.setOnClickListener(this);
        mRlEditPsw.setOnClickListener(this);
        mBtnInputPsw.setOnClickListener(this);
        mBtnResetPsw.setOnClickListener(this);
        // Tapping the password field itself routes through onClick to reopen the soft keyboard.
        mEtPsw.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_edit_id:
                if(mOnLayoutClickListener != null){
                    mOnLayoutClickListener.onEditID();
                }
                break;
            case R.id.rl_edit_psw:
                if(mOnLayoutClickListener != null){
                    mOnLayoutClickListener.onEditPassword();
                }
                // The switch to reset-password mode happens whether or not a listener is set.
                setResetPswView();
                break;

            case R.id.btn_sure_psw:
                // The ID field is filled only by setSid, so confirming before a station is chosen
                // shows a toast and stops.
                if(TextUtils.isEmpty(mEtId.getText())){
                    ToastUtils.showShort("请选择测站");
                    return;
                }
                String pws1 = mEtPsw.getText().toString();
                if(TextUtils.isEmpty(pws1)){
                    ToastUtils.showShort("请输入设备密码");
                }else {
                    // mPsw is stored before the callback, so getmPsw already returns the submitted
                    // value inside it.
                    mPsw = pws1;
                    if(mOnLayoutClickListener != null){
                        if(mIsVerify){
                            mOnLayoutClickListener.verfifyEquip(mPsw);
                        }else {
                            mOnLayoutClickListener.reSetID(mId,mPsw);
                        }
                    }
                }
                break;
            case R.id.btn_reset_psw:
                String pws2 = mEtPsw.getText().toString();
                String pws3 = mEtSurePsw.getText().toString();
                // Both fields are required and must match exactly; for example "123" and "124"
                // show the mismatch toast and leave mPsw unchanged.
                if(TextUtils.isEmpty(pws2)||TextUtils.isEmpty(pws3)){
                    ToastUtils.showShort("请输入设备密码");
                }else {
                    if(pws2.equals(pws3)){
                        mPsw = pws2;
                        if(mOnLayoutClickListener != null){
                            mOnLayoutClickListener.resetPassWord(mPsw);
                        }
                    }else {
                        ToastUtils.showShort("密码不一致，请重新输入");
                    }
                }
                break;
            case R.id.et_psw:
                // The keyboard reopens only while the confirm button is visible; in reset-password
                // mode that button is INVISIBLE, and setResetPswView has already shown the
                // keyboard.
                if(mBtnInputPsw.getVisibility() == View.VISIBLE){
                    showSoftInput();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化默认界面
     */
    private void setDefaultView() {
        //密码是否一致Cl
        mLine3.setVisibility(GONE);
        mClPswAagin.setVisibility(GONE);
        //确定按钮
        mBtnInputPsw.setVisibility(VISIBLE);
        //输入id 和 密码
        mRlEditId.setVisibility(INVISIBLE);
        mRlEditPsw.setVisibility(INVISIBLE);
        mBtnInputPsw.setText(R.string.equipment_manager_queding);
        // Returning to true means the confirm button verifies again instead of replacing the ID.
        mIsVerify =true;
    }

    /**
     * 更换ID 样式
     */
    public void setResetIDView() {
        //界面隐藏
        mRlEditId.setVisibility(INVISIBLE);
        mRlEditPsw.setVisibility(INVISIBLE);
        mClPswAagin.setVisibility(GONE);
        mLine3.setVisibility(GONE);
        //界面显示
        mBtnInputPsw.setVisibility(VISIBLE);
        mBtnInputPsw.setText(R.string.equipment_manager_sure);
        // From now on, confirm sends mId together with the typed password to reSetID.
        mIsVerify = false;
        mEtPsw.setEnabled(true);
        //数值
        mEtId.setText("");
        mEtPsw.setText("");
        mEtPsw.setHint(R.string.equipment_manager_please_input_psw);
    }

    /**
     * Only this method changes mBtnResetPsw's visibility; it shows the confirm-password row and
     * gives the empty password field focus.
     */
    private void setResetPswView(){
        mClPswAagin.setVisibility(VISIBLE);
        mLine3.setVisibility(VISIBLE);
        //数值显示隐藏
        mRlEditId.setVisibility(INVISIBLE);
        mRlEditPsw.setVisibility(INVISIBLE);
        //确定按钮
        mBtnInputPsw.setVisibility(INVISIBLE);
        mBtnResetPsw.setVisibility(View.VISIBLE);
        mEtPsw.setText("");
        mEtPsw.setHint(R.string.equipment_manager_reset_psw_tips);
        mEtPsw.setEnabled(true);

        showSoftInput();
    }

    /**
     * Disables the password field and hides both edit rows and the confirm button.
     */
    public void setCompleteEdit(){
        mClPswAagin.setVisibility(GONE);
        mLine3.setVisibility(GONE);
        //数值显示隐藏
        mRlEditId.setVisibility(INVISIBLE);
        mRlEditPsw.setVisibility(INVISIBLE);
        //确定按钮
        mBtnInputPsw.setVisibility(INVISIBLE);

        mEtPsw.setEnabled(false);
    }

    public void setVerfySuccessView(){
        // GONE rather than INVISIBLE, so the button takes no space once verification succeeds.
        mBtnInputPsw.setVisibility(GONE);
        mClPswAagin.setVisibility(GONE);
        mLine3.setVisibility(GONE);
        //数值显示隐藏
        mRlEditId.setVisibility(mEditable?VISIBLE:INVISIBLE);
        mRlEditPsw.setVisibility(mEditable?VISIBLE:INVISIBLE);
        mEtPsw.setEnabled(false);
    }


    /**
     * The field is enabled, made focusable and focused before the keyboard is requested, because
     * showSoftInput acts on the focused view. SHOW_IMPLICIT lets the system decline to show it.
     */
    private void showSoftInput() {
        mEtPsw.setEnabled(true);
        mEtPsw.setFocusable(true);
        mEtPsw.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) AppMain.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.showSoftInput(mEtPsw,InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void setSid(int id){
        mId = id;
        // For example, setSid(1005) stores 1005 and shows "1005".
        mEtId.setText(String.valueOf(id));
    }


    /**
     * Its methods are called from onClick: the two edit rows, confirm (verfifyEquip or reSetID,
     * chosen by mIsVerify) and reset (resetPassWord).
     */
    private OnLayoutClickListener mOnLayoutClickListener;
    public interface OnLayoutClickListener{
        void onEditID();
        void onEditPassword();
        void verfifyEquip(String psw);

        void reSetID(int id,String psw);

        void resetPassWord(String psw);
    }

    public void setOnLayoutClickListener(OnLayoutClickListener layoutClickListener){
        this.mOnLayoutClickListener = layoutClickListener;
    }

    public void setEditable(boolean editable) {
        this.mEditable = editable;
    }

    public int getmId() {
        return mId;
    }

    public String getmPsw() {
        return mPsw;
    }
}
