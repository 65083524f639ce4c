// Part of the backend stand-in (see BackendServer): the pictures under the picture roots of
// conn.properties (severArticleIndexPic, severClogo, severSimulateAuthorLogo: talk logos, article
// pictures, banners, tutor photos), fetched with GET. There are no pictures here, so every name
// answers the same placeholder: a small PNG of one solid grey.
package com.renvevio.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

class Pictures implements HttpHandler {

    private static final int SIZE = 64;

    public void handle(HttpExchange exchange) throws IOException {
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.LIGHT_GRAY);
        g.fillRect(0, 0, SIZE, SIZE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        OutputStream out = exchange.getResponseBody();
        png.writeTo(out);
        out.close();
    }
}
