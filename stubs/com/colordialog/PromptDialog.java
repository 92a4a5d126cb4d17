// Stand-in for the PromptDialog library, which no registry serves: a Dialog with a title, a text and a button.
package com.colordialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PromptDialog extends Dialog {
    private static final int[] CORES_DO_TIPO = {0xFF1976D2, 0xFF388E3C, 0xFFD32F2F, 0xFFF57C00};
    private final TextView titulo;
    private final TextView conteudo;
    private final Button botao;

    public interface OnPositiveListener {
        void onClick(PromptDialog dialog);
    }

    public PromptDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 24);
        titulo = new TextView(context);
        conteudo = new TextView(context);
        botao = new Button(context);
        layout.addView(titulo);
        layout.addView(conteudo);
        layout.addView(botao);
        setContentView(layout);
    }

    public PromptDialog setDialogType(int type) {
        titulo.setTextColor(CORES_DO_TIPO[type]);
        return this;
    }

    public PromptDialog setAnimationEnable(boolean enable) {
        getWindow().setWindowAnimations(enable ? android.R.style.Animation_Dialog : 0);
        return this;
    }

    public PromptDialog setTitleText(CharSequence text) {
        titulo.setText(text);
        return this;
    }

    public PromptDialog setContentText(CharSequence text) {
        conteudo.setText(text);
        return this;
    }

    public PromptDialog setPositiveListener(CharSequence text, final OnPositiveListener listener) {
        botao.setText(text);
        botao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(PromptDialog.this);
            }
        });
        return this;
    }
}
