/*
 * Binds a list of Canais into item_canal rows: each row shows the channel name, fetches its logo
 * over one shared OkHttpClient, and opens the HLS URL on click. The logo request runs off the main
 * thread, and the decoded bitmap is posted back through mActivity.runOnUiThread. The ImageView's
 * tag records which URL the row is waiting for, so a recycled row never shows a late logo. The
 * list is kept as passed in and read on every bind and count.
 */
package com.norbeto.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norbeto.Canais;
import com.norbeto.R;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder> {
    /**
     * Static, so every adapter instance shares one client and its connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private Context mContext;
    private Activity mActivity;
    private List<Canais> mData;

    public RecyclerViewAdapter(Context mContext, Activity mActivity, List<Canais> mData) {
        this.mContext = mContext;
        this.mActivity = mActivity;
        this.mData = mData;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_canal, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Canais canal = mData.get(position);
        holder.nome.setText(canal.getNome());
        // Clears the previous channel's logo so a recycled row stays blank until its own image
        // arrives.
        holder.imagem.setImageDrawable(null);
        // The URL is checked again when the bitmap arrives. Example: a row bound to A is rebound
        // to B before A's logo returns, so the tag holds B's URL and A's bitmap is dropped.
        holder.imagem.setTag(canal.getImagem());
        client.newCall(new Request.Builder().url(canal.getImagem()).build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // decodeStream gives null for bytes that are not an image, which leaves the row
                // blank.
                final Bitmap logo = BitmapFactory.decodeStream(response.body().byteStream());
                response.close();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (canal.getImagem().equals(holder.imagem.getTag())) {
                            holder.imagem.setImageBitmap(logo);
                        }
                    }
                });
            }

            // A failed fetch leaves the image empty and is not retried.
            @Override
            public void onFailure(Call call, IOException e) {
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW hands the stream to whichever app handles the URI; startActivity
                // throws ActivityNotFoundException if none does.
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(canal.getHls())));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView nome;
        ImageView imagem;

        public MyViewHolder(View itemView) {
            super(itemView);
            nome = itemView.findViewById(R.id.nome);
            imagem = itemView.findViewById(R.id.imagem);
        }
    }
}
