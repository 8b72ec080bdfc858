/*
 * Shows a full-width consent dialog that cannot be cancelled, over a blurred copy of
 * LoginActivity.bitmap. Its text body has linked titles that open the user agreement, the personal
 * information policy or the children's privacy guide through UniAppUtil. Agree saves the
 * HAS_POPUP_PRIVATE flag, lets MainActivity continue through initAfterConfirmPolicy and then
 * closes. Cancel only opens PolicyConfirmDialog on top and leaves this dialog showing. initText
 * builds the body from plain text runs and spans made by getSpan, whose index chooses the page
 * each link opens.
 */
package com.elsalix.babymo.app.android.module.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lib.data.AppDataDao;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.login.LoginActivity;
import com.elsalix.babymo.app.android.module.main.MainActivity;
import com.elsalix.babymo.app.android.module.view.BlueClickableSpan;
import com.elsalix.babymo.app.android.uniapp.UniAppUtil;
import com.elsalix.babymo.app.android.util.DAOUtil;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class PolicyDialog extends Dialog {
    /**
     * Kept as a FragmentActivity rather than a plain Context because the cancel button passes it
     * to PolicyConfirmDialog.
     */
    FragmentActivity context;

    public PolicyDialog(@NonNull FragmentActivity context) {
        super(context, R.style.MyDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View baseView = View.inflate(getContext(), R.layout.dialog_policy, null);
        ImageView imageView = baseView.findViewById(R.id.image);
        // BlurTransformation takes these as a blur radius of 25 and a sampling factor of 10; the
        // source is scaled down by that factor before it is blurred.
        BlurTransformation blurTransformation = new BlurTransformation(25, 10);
        Glide.with(getContext())
                .load(LoginActivity.bitmap)
                .apply(RequestOptions.bitmapTransform(blurTransformation))
                .into(imageView);
        setContentView(baseView);
        Window window = getWindow();
        // Zero decor padding together with the MATCH_PARENT width below lets the layout reach both
        // screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        // With both of these off, neither the back key nor a touch outside closes the dialog, so
        // here only the agree button dismisses it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Swallow clicks on the background so the dialog stays open
        findViewById(R.id.root).setOnClickListener(v -> {

        });
        findViewById(R.id.cancel).setOnClickListener(v -> {
            new PolicyConfirmDialog(context).show();
        });
        findViewById(R.id.agree).setOnClickListener(v -> {
            AppDataDao.insertValue(DAOUtil.HAS_POPUP_PRIVATE, true);
            // MainActivity is reached through the callback passed to getInstance, not through a
            // reference this dialog holds.
            MainActivity.getInstance(mainActivity -> {
                mainActivity.initAfterConfirmPolicy();
            });

            dismiss();
        });
        initText();
    }

    private void initText() {
        TextView textView = findViewById(R.id.desc);
        // A transparent highlight colour keeps a tapped link from showing a coloured press
        // background.
        textView.setHighlightColor(getContext().getResources().getColor(android.R.color.transparent));
        textView.append("使用我们的产品/服务前，请仔细阅读并理解《");
        // The index decides where the link goes: 0 opens the user agreement, 1 and 4 the personal
        // information policy, and 2 and 3 the children's privacy guide, so a title that repeats
        // still gets its own span.
        textView.append(getSpan("1000天宝宝食谱APP用户服务协议", 0));
        textView.append("》、《");
        textView.append(getSpan("1000天宝宝食谱APP个人信息保护政策", 1));
        textView.append("》以及《");
        textView.append(getSpan("1000天宝宝食谱APP儿童隐私保护指引", 2));
        textView.append("》。\n\n");
        textView.append("尊重用户个人信息是1000天宝宝食谱APP坚守的原则。我们不会在未经合法用户授权时公开、编辑或透露其注册资料及保存在本产品/服务中的非公开内容，以保护您和/或您孩子的个人信息。我们会依法并经您的同意收集和使用您和/或您孩子的个人信息，并提供实现管理个人信息权利的方式。如需了解更多儿童信息保护的内容，详见《");
        textView.append(getSpan("1000天宝宝食谱APP儿童隐私保护指引", 3));
        textView.append("》。\n\n");
        textView.append("您确认并承诺您本人为使用1000天宝宝食谱APP产品/服务儿童的监护人或使用1000天宝宝食谱APP产品/服务的成年用户，并同意1000天宝宝食谱APP根据《");
        textView.append(getSpan("1000天宝宝食谱APP 个人信息保护政策", 4));
        textView.append("》收集和使用您和/或您孩子的个人信息。");

        // Without LinkMovementMethod the TextView does not pass touches to the clickable spans,
        // and none of the links would respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private SpannableString getSpan(String string, int index) {
        SpannableString span = new SpannableString(string);
        BlueClickableSpan blueClickableSpan = new BlueClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The branches cover only indexes 0 to 4, so a link with any other index does
                // nothing when tapped.
                if (index == 0) {
                    UniAppUtil.gotoPath(UniAppUtil.PATH.userAgreement, getContext(), null, null);
                } else if (index == 1 || index == 4) {
                    UniAppUtil.gotoPath(UniAppUtil.PATH.privacyPolicy, getContext(), null, null);
                }
                if (index == 2 || index == 3) {
                    UniAppUtil.gotoPath(UniAppUtil.PATH.Childprivacy, getContext(), null, null);
                }
            }
        };
        // The span covers the whole title, from offset 0 to its length.
        span.setSpan(blueClickableSpan, 0, span.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        return span;
    }
}
