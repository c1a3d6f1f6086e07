package stubs.media;

import android.media.ExifInterface;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.stream.Stream;

/**
 * Registers the photo store stand-in (MediaStoreProvider, authority "media") in Robolectric and
 * fills it from a folder of pictures, each sub-folder an album.
 */
public final class PhotoStore {

    private PhotoStore() {
    }

    /** Registers the provider and lists the pictures under folder where they are. */
    public static MediaStoreProvider install(File folder) {
        MediaStoreProvider provider = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        provider.scan(folder);
        return provider;
    }

    /**
     * Copies the sample pictures of src/test/resources/photos (albums "Travel": sea 320x240, tower
     * 240x320 turned 90 degrees, stamp 120x120; "Family": garden 300x300, party 400x300) into the
     * device's Pictures folder, each modified when taken, and installs that folder.
     */
    public static MediaStoreProvider installSamples() {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        try {
            Path samples = Paths.get(PhotoStore.class.getResource("/photos").toURI());
            try (Stream<Path> files = Files.walk(samples)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    Path target = pictures.toPath().resolve(samples.relativize(file).toString());
                    if (Files.isDirectory(file)) {
                        Files.createDirectories(target);
                    } else {
                        Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                        // modified when taken, so date_modified orders them as date taken does
                        String taken = new ExifInterface(target.toString()).getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
                        target.toFile().setLastModified(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.ROOT).parse(taken).getTime());
                    }
                }
            }
        } catch (IOException | URISyntaxException | ParseException e) {
            throw new IllegalStateException(e);
        }
        return install(pictures);
    }
}
