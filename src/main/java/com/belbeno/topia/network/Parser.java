/*
 * Reads a getPhotos response body as UTF-8 JSON, walks the photos.photo array and inserts one
 * Photos row per entry through the DAO from HelperFactory, so setHelper must have run first. Rows
 * are added to whatever the table already holds. An I/O or database failure is printed and ends
 * the loop, while the rows inserted before it stay stored.
 */
package com.belbeno.topia.network;

import com.belbeno.topia.data.HelperFactory;
import com.belbeno.topia.data.PhotoDAO;
import com.belbeno.topia.data.Photos;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;

import retrofit.client.Response;

/**
 * Stores each photo of a getPhotos response: its title, thumbnail URL and big image URL.
 */
public class Parser {

    public void parseResult(Response response) {
        try {
            JsonElement root = new JsonParser().parse(new InputStreamReader(response.getBody().in(), "UTF-8"));
            PhotoDAO photoDAO = HelperFactory.getHelper().getPhotoDAO();
            for (JsonElement element : root.getAsJsonObject().getAsJsonObject("photos").getAsJsonArray("photo")) {
                JsonObject photo = element.getAsJsonObject();
                // Each create inserts its row at once, outside any transaction, which is why a
                // failure partway leaves the earlier photos in the table.
                photoDAO.create(new Photos(getString(photo, "title"), getString(photo, "url_m"),
                        getString(photo, "url_b")));
            }
        } catch (IOException | SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A photo lacks an extra's URL where Flickr has no image of that size.
     */
    private static String getString(JsonObject photo, String name) {
        JsonElement value = photo.get(name);
        // A missing key gives null instead of an exception, so a photo without url_b is still
        // stored with a null big image URL, as the parser test's second photo shows.
        return value == null ? null : value.getAsString();
    }
}
