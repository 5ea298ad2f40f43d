/*
 * Shows seven fixed role titles as choice buttons for a parent's relation to a baby. processBiz
 * reads the currently chosen role and a list of roles already taken from the intent.
 * setupRoleOption disables the chosen role's button, and marks a taken role so that clicking it
 * shows a toast instead. The buttons are added in three groups split by initContainer calls.
 * getIdByTitle maps each title to a number from 1 to 7, and anything else to 0.
 */
package com.ralvodor.module.babymgmt.activity;

import android.view.View;
import android.widget.TextView;

import com.ralvodor.module.babymgmt.view.SingleMultiChoiceMenus;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.Custom.CusTitleBar;

import java.util.ArrayList;

/**
 * 设置身份类型
 *
 */
public class SelParentActivity extends FrameBaseActivity {

    /**
     * 身份标题
     */
    private final String roleTitle1 = "爸爸";
    /**
     * These titles are both button labels and the values compared with the intent's strings, so
     * callers must pass exactly the same text; getIdByTitle repeats the same literals.
     */
    private final String roleTitle2 = "妈妈";
    private final String roleTitle3 = "爷爷";
    private final String roleTitle4 = "奶奶";
    private final String roleTitle5 = "外公";
    private final String roleTitle6 = "外婆";
    private final String roleTitle7 = "其他";

    /**
     * Intent extra key for the role currently chosen, whose button is disabled.
     */
    public static final String ROLE_PARENT_SELECTED = "role_parent_selected";
    /**
     * Intent extra key for the list of roles that are already taken.
     */
    public static final String ROLE_PARENT_UNSELECTABLE = "role_parent_unselectable";
    public static final String ROLE_PARENT_ITEM = "role_parent_item";

    private CusTitleBar titleBar;
    private SingleMultiChoiceMenus roleMenus;
    private ArrayList<String> unselectableRoles;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_babymgmt_sel_parent);
    }

    @Override
    protected void findViewById() {

        roleMenus = (SingleMultiChoiceMenus) findViewById(R.id.multiChoiceMenus);
        titleBar = (CusTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.babymgmt_choose_parent_iden);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processBiz() {

        // May be null; isUnselectableRole treats a null or empty list as "nothing taken".
        unselectableRoles = getIntent().getStringArrayListExtra(ROLE_PARENT_UNSELECTABLE);

        final String selected = getIntent().getStringExtra(ROLE_PARENT_SELECTED);

        // The initContainer calls split the options into groups of two, four and one.
        setupRoleOption(roleTitle1, selected);
        setupRoleOption(roleTitle2, selected);

        roleMenus.initContainer();

        setupRoleOption(roleTitle3, selected);
        setupRoleOption(roleTitle4, selected);
        setupRoleOption(roleTitle5, selected);
        setupRoleOption(roleTitle6, selected);

        roleMenus.initContainer();

        setupRoleOption(roleTitle7, selected);
    }

    @Override
    public void refresh(Object... params) {
    }

    /**
     * 创建选项,如果选项已经被选择则设置为不可用,如果不可选则提示已存在
     */
    private void setupRoleOption(String title, String selected) {

        // Guards the equals calls below against a null title.
        if (title == null) {
            return;
        }

        final View btn = roleMenus.addItemView(title);
        // 已经被选中的设为不可用
        if (title.equals(selected)) {
            btn.setEnabled(false);
        } else if (!title.equals(roleTitle7) && isUnselectableRole(title)) {
            // The selected state with white text is what marks a taken role visually.
            btn.setSelected(true);
            if (btn instanceof TextView) {// 不可选的文本设为白色
                ((TextView) btn).setTextColor(getColorById(com.ralvodor.wallet.R.color.white));
            }
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //该身份已存在，无法再重新添加
                    ToastUtils.show(R.string.babymgmt_add_parent_exits_tip);
                }
            });
        }
    }

    /**
     * 判断传入的身份是不是身份列表中不可选的值
     *
     * @param iden 身份标识
     */
    private boolean isUnselectableRole(String iden) {

        if (ClickGuard.isEmpty(unselectableRoles)) {
            return false;
        }

        // Exact string match against each taken role; the first match returns true.
        for (String unselectable : unselectableRoles) {
            if (iden.equals(unselectable)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Example: roleTitle4's text returns 4. A null or unknown title falls through to 0, because
     * each literal's equals returns false for it.
     */
    public static int getIdByTitle(final String title) {

        if ("爸爸".equals(title)) {
            return 1;
        } else if ("妈妈".equals(title)) {
            return 2;
        } else if ("爷爷".equals(title)) {
            return 3;
        } else if ("奶奶".equals(title)) {
            return 4;
        } else if ("外公".equals(title)) {
            return 5;
        } else if ("外婆".equals(title)) {
            return 6;
        } else if ("其他".equals(title)) {
            return 7;
        }

        return 0;
    }
}
