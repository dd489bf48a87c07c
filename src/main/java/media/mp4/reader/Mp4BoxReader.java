package media.mp4.reader;

import com.coremedia.iso.IsoFile;
import com.googlecode.mp4parser.DataSource;

import java.io.IOException;

/**
 * Reads the box tree of an MP4 file (isoparser's IsoFile); getMovieBox() gives its moov box.
 */
public class Mp4BoxReader extends IsoFile {
    public Mp4BoxReader(String path) throws IOException {
        super(path);
    }

    public Mp4BoxReader(DataSource dataSource) throws IOException {
        super(dataSource);
    }
}
