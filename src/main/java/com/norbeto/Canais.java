/*
 * Plain holder of a channel's name, category, HLS stream URL and image URL, all set once in the
 * constructor; category has no getter.
 */
package com.norbeto;

public class Canais {
    private String Nome;
    private String Categoria;
    private String Hls;
    private String Imagem;

    public Canais(String nome, String categoria, String hls, String imagem) {
        Nome = nome;
        Categoria = categoria;
        Hls = hls;
        Imagem = imagem;
    }

    public String getNome() {
        return Nome;
    }

    public String getHls() {
        return Hls;
    }

    public String getImagem() {
        return Imagem;
    }
}
