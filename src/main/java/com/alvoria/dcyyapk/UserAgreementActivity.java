/*
 * Shows a fixed user agreement. onCreate loads the layout, makes the back_button text view close
 * the activity, and fills agreement_text with a hard-coded text built by string concatenation.
 */
package com.alvoria.dcyyapk;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class UserAgreementActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate and used by loadAgreementText, which needs it to be non-null.
     */
    public TextView agreementText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);

        agreementText = findViewById(R.id.agreement_text);

        // Set up back button
        TextView backButton = findViewById(R.id.back_button);
        // finish returns to whichever screen started this activity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Load the user agreement text
        loadAgreementText();
    }

    /**
     * Must run after agreementText is looked up in onCreate. Calling it again simply sets the same
     * text.
     */
    public final void loadAgreementText() {
        String agreement = "欢迎使用我们的应用！\n\n"
                + "一、总则\n"
                + "1.1 本协议是您与我们之间关于使用我们的服务所达成的协议。\n"
                + "1.2 请您务必审慎阅读、充分理解本协议各条款内容。\n"
                + "1.3 如您不同意本协议的任何内容，您应立即停止使用我们的服务。\n\n"
                + "二、用户注册与账号管理\n"
                + "2.1 您需提供真实、准确、完整的个人资料，并及时更新。\n"
                + "2.2 您应妥善保管账号及密码，对使用您账号进行的所有操作负全部责任。\n"
                + "2.3 如发现账号被他人非法使用，应立即通知我们。\n\n"
                + "三、用户行为规范\n"
                + "3.1 您在使用我们的服务时必须遵守中华人民共和国相关法律法规。\n"
                + "3.2 不得利用我们的服务从事任何违法违规活动。\n"
                + "3.3 不得干扰我们服务的正常运行。\n\n"
                + "四、知识产权\n"
                + "4.1 我们的服务中包含的所有内容的知识产权归我们或相关权利人所有。\n"
                + "4.2 未经授权，您不得以任何形式使用、复制或传播。\n\n"
                + "五、协议修改与更新\n"
                + "5.1 我们有权在必要时修改本协议条款。\n"
                + "5.2 修改后的协议将在应用内公布，您继续使用我们的服务即表示您接受修改后的协议。\n\n"
                + "六、免责声明\n"
                + "6.1 对于因不可抗力或我们无法控制的原因导致的服务中断或其他缺陷，我们不承担任何责任。\n"
                + "6.2 我们不对因用户原因导致的任何损失负责。\n\n"
                + "七、法律适用与争议解决\n"
                + "7.1 本协议的订立、执行、解释及争议的解决均应适用中华人民共和国法律。\n"
                + "7.2 如就本协议发生任何争议，双方应友好协商解决；协商不成的，任何一方均有权向有管辖权的人民法院提起诉讼。\n\n"
                + "八、其他条款\n"
                + "8.1 本协议构成双方对本协议之约定事项及其他有关事宜的完整协议。\n"
                + "8.2 本协议部分条款若被认定为无效或不可执行，不影响其他条款的效力。\n\n"
                + "更新日期：2023年12月31日\n"
                + "© 2023 我们的公司. 保留所有权利。";

        // Replaces any text the layout gave the view.
        agreementText.setText(agreement);
    }
}
