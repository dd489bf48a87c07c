/*
 * Cuts, speeds up, repeats and re-scores media files, writing each result to a temporary file and
 * returning its path. Audio trimming decodes through SoundFile and writes M4A, falling back to
 * WAV. Video work uses mp4parser: a video is read into a Movie by build, its tracks are cropped,
 * appended or replaced, and the result is written with DefaultMp4Builder through writeContainer.
 * Most failures are logged through BaseApplication, and the caller gets the input path, null or an
 * "Error:" string instead of an exception; only startTrim lets IOException through.
 */
package com.brinoto.videos.trim;

import android.net.Uri;
import android.text.TextUtils;

import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.SchemeTypeBox;
import com.coremedia.iso.boxes.TrackBox;
import com.googlecode.mp4parser.DataSource;
import com.googlecode.mp4parser.FileDataSourceViaHeapImpl;
import com.googlecode.mp4parser.authoring.CencMp4TrackImplImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Mp4TrackImpl;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.googlecode.mp4parser.util.Path;
import com.brinoto.application.BaseApplication;
import com.brinoto.util.FileUtils;
import com.brinoto.util.Utils;

import media.mp4.reader.Mp4BoxReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.LinkedList;
import java.util.List;

public class VideoUtils {

    /**
     * Resolves the URI to a file path and decodes the startTime to endTime range with
     * SoundFile.create. It returns "Error:Format" when no SoundFile is produced, a temp file path
     * on success, "Error:SDCard" for failures on a path under /mnt/media_rw, and null otherwise.
     */
    public static String trimAudio(int pos, Uri mUri, long startTime, long endTime) {
        String SDCARD_IP = "";
        try {
            String inputFile = FileUtils.getPath(BaseApplication.getInstance(), mUri);
            // Kept outside the try so the catch below can still see which path was resolved.
            SDCARD_IP = inputFile;

            SoundFile soundFile = SoundFile.create(pos , inputFile, new SoundFile.ProgressListener() {
                @Override
                public boolean reportProgress(double fractionComplete) {
                    // The listener ignores the fraction it is given.
                    return true;
                }
            }, startTime, endTime);
            if (soundFile == null) {
                return "Error:Format";
            }
            // The flag starts true, so M4A is always tried first; it turns false only when the M4A
            // write throws, which is what enables the WAV branch.
            Boolean useM4A = true;

            if (useM4A) {
                File mTempFile = null;
                File tempFile = Utils.getNewTempAudioFile(true, ".m4a");
                try {
                    // The times are source times in milliseconds.
                    soundFile.WriteFile(tempFile, startTime, endTime);
                    return tempFile.getAbsolutePath();
                } catch (Exception e) {
                    // The partly written file is deleted so a failed M4A attempt leaves no
                    // leftover temp file.
                    mTempFile = tempFile;
                    if (mTempFile.exists()) {
                        mTempFile.delete();
                    }
                    useM4A = false;
                    BaseApplication.getInstance().logCrashlyticsException(e);

                }
            }

            if (!useM4A) {
                File mTempFileWav = null;
                File tempWavFile = Utils.getNewTempAudioFile(true, ".wav");
                try {
                    soundFile.WriteWAVFile(tempWavFile, startTime, endTime);
                    return tempWavFile.getAbsolutePath();
                } catch (Exception e) {
                    mTempFileWav = tempWavFile;
                    if (mTempFileWav.exists()) {
                        mTempFileWav.delete();
                    }
                    e.printStackTrace();
                    BaseApplication.getInstance().logCrashlyticsException(e);
                }
            }
            // Reached only when the WAV write has also failed.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            BaseApplication.getInstance().logCrashlyticsException(e);
            // If the exception came before path resolution, SDCARD_IP is still empty, and null is
            // returned.
            if(!TextUtils.isEmpty(SDCARD_IP) && SDCARD_IP.startsWith("/mnt/media_rw")){
                return "Error:SDCard";
            }
        }
        return  null;
    }

    /**
     * Works in two passes. The first pass crops every track to the requested range and writes a
     * temp file. The second pass reads that file back through build with the speed, which rescales
     * timescales, and writes the final file. The first temp file is then deleted.
     */
    private static String trimVideo(File fileName, long startMs, long endMs, float speed, boolean isMuteVideo) throws IOException {
        DataSource source = new FileDataSourceViaHeapImpl(fileName.getAbsolutePath());
        // A speed of -1 keeps the original timescales here, because build only rescales when speed
        // is above zero.
        Movie movie = build(source, -1);

        List<Track> tracks = movie.getTracks();
        // remove all tracks we will create new tracks from the old
        movie.setTracks(new LinkedList<Track>());

        // The range is converted to seconds with the fraction kept: 2500 ms becomes 2.5 s.
        double startTime1 = startMs / 1000.0;
        double endTime1 = endMs / 1000.0;

        double correctedStart = startTime1;
        double correctedEnd = endTime1;

        // Here we try to find a track that has sync samples. Since we can only start decoding
        // at such a sample we SHOULD make sure that the start of the new fragment is exactly
        // such a frame
        if (!isMuteVideo) {
            // Each track with sync samples moves the start back to its preceding sync sample and
            // the end forward to its next one. With several such tracks, later tracks refine the
            // values already corrected by earlier ones.
            for (Track track : tracks) {
                if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                    correctedStart = correctTimeToSyncSample(track, correctedStart, false);
                    correctedEnd = correctTimeToSyncSample(track, correctedEnd, true);
                }
            }
        }

        // Only use the corrected range if it did not collapse to a single point
        if (correctedStart != correctedEnd) {
            startTime1 = correctedStart;
            endTime1 = correctedEnd;
        }

        // For each track, startSample1 ends as the last sample starting at or before startTime1,
        // and endSample1 as the last starting at or before endTime1. With timescale 1000, 500-tick
        // samples and a range of 1.2 to 2.6 s, the sample start times are 0, 0.5, 1.0, 1.5, 2.0
        // and 2.5, so the start sample is 2 and the end sample is 5.
        for (Track track : tracks) {
            long currentSample = 0;
            double currentTime = 0;
            double lastTime = -1;
            long startSample1 = -1;
            long endSample1 = -1;

            for (int i = 0; i < track.getSampleDurations().length; i++) {
                long delta = track.getSampleDurations()[i];


                // The currentTime > lastTime test stops a zero-duration sample, which shares the
                // previous sample's time, from overwriting the chosen index.
                if (currentTime > lastTime && currentTime <= startTime1) {
                    // current sample is still before the new starttime
                    startSample1 = currentSample;
                }
                if (currentTime > lastTime && currentTime <= endTime1) {
                    // current sample is after the new start time and still before the new endtime
                    endSample1 = currentSample;
                }
                lastTime = currentTime;
                // The sample duration is in timescale ticks and is converted to seconds so it can
                // be compared with the range.
                currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
                currentSample++;
            }
            try {
                // A track whose crop throws is logged and left out of the output movie.
                movie.addTrack(new AppendTrack(new CroppedTrack(track, startSample1, endSample1)));
            } catch (Exception e) {
                e.printStackTrace();
                BaseApplication.getInstance().logCrashlyticsException(e);
            }
        }
        File tempWavFile = Utils.getTempVideoFile(true);
        if(!tempWavFile.exists()){
            tempWavFile.createNewFile();
        }
        Container out2 = new DefaultMp4Builder().build(movie);

        try {
            writeContainer(out2, tempWavFile);
        } finally {
            // Closed in finally so the source is released even when the write throws.
            source.close();
        }

        File tempWavFile1 = Utils.getTempVideoFile(false);
        if(!tempWavFile1.exists()){
            tempWavFile1.createNewFile();
        }
        DataSource source1 = new FileDataSourceViaHeapImpl(tempWavFile.getAbsolutePath());
        // This pass applies the speed: with speed 2 and timescale 1000, the new timescale is 2000,
        // which halves each track's duration in seconds.
        Movie movie1 = build(source1, speed);
        Container out1 = new DefaultMp4Builder().build(movie1);


        try {
            writeContainer(out1, tempWavFile1);
        } finally {
            source1.close();
        }


        // Only reached when both writes succeeded; the intermediate file is no longer needed.
        tempWavFile.delete();

        return tempWavFile1.getAbsolutePath();
    }

    /**
     * Writes the container to the file; the file is closed also when writing fails.
     */
    private static void writeContainer(Container container, File file) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(file)) {
            container.writeContainer(fos.getChannel());
        }
    }

    /**
     * Returns a sync-sample time near cutHere. If next is true, it is the first sync time after
     * cutHere; if false, it is the sync time before that, or 0 when the first sync already lies
     * past it. If no sync time is after cutHere, both modes return the last one. With syncs at 0,
     * 2 and 4 s, a cut at 3.1 gives 2 or 4, and a cut at 5 gives 4. Arrays.binarySearch needs the
     * sync-sample numbers sorted in ascending order.
     */
    private static double correctTimeToSyncSample(Track track, double cutHere, boolean next) {
        double[] timeOfSyncSamples = new double[track.getSyncSamples().length];
        long currentSample = 0;
        double currentTime = 0;
        for (int i = 0; i < track.getSampleDurations().length; i++) {
            long delta = track.getSampleDurations()[i];

            // Sync-sample numbers are 1-based, while currentSample counts from 0.
            if (Arrays.binarySearch(track.getSyncSamples(), currentSample + 1) >= 0) {
                // samples always start with 1 but we start with zero therefore +1
                timeOfSyncSamples[Arrays.binarySearch(track.getSyncSamples(), currentSample + 1)] = currentTime;
            }
            currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
            currentSample++;

        }
        double previous = 0;
        for (double timeOfSyncSample : timeOfSyncSamples) {
            if (timeOfSyncSample > cutHere) {
                if (next) {
                    return timeOfSyncSample;
                } else {
                    return previous;
                }
            }
            previous = timeOfSyncSample;
        }
        return timeOfSyncSamples[timeOfSyncSamples.length - 1];
    }

    /**
     * For each trak box, tracks using the cenc or cbc1 scheme become CencMp4TrackImplImpl with
     * their timescale untouched. Every other track, when speed > 0, has its media header timescale
     * multiplied by speed, truncated to long, and is then wrapped in Mp4TrackImpl. Each track is
     * named with the source's toString plus its track id in brackets.
     */
    public static Movie build(DataSource arraySeekableFile, float speed) throws IOException {
        Mp4BoxReader uriMp4BoxReader = new Mp4BoxReader(arraySeekableFile);
        Movie m = new Movie();

        for (TrackBox trackBox : uriMp4BoxReader.getMovieBox().getBoxes(TrackBox.class)) {
            SchemeTypeBox schemeTypeBox = (SchemeTypeBox) Path.getPath(trackBox, "mdia[0]/minf[0]/stbl[0]/stsd[0]/enc.[0]/sinf[0]/schm[0]");
            if (schemeTypeBox != null && (schemeTypeBox.getSchemeType().equals("cenc") || schemeTypeBox.getSchemeType().equals("cbc1"))) {
                m.addTrack(new CencMp4TrackImplImpl(arraySeekableFile.toString() + "[" + trackBox.getTrackHeaderBox().getTrackId() + "]", trackBox));
            } else {
                if(speed > 0f){
                    long timeScale = trackBox.getMediaBox().getMediaHeaderBox().getTimescale();
                    // This changes the parsed trackBox itself before it is wrapped, so the track
                    // reads the scaled timescale.
                    trackBox.getMediaBox().getMediaHeaderBox().setTimescale((long) (speed * timeScale));
                }

                m.addTrack(new Mp4TrackImpl(arraySeekableFile.toString() + "[" + trackBox.getTrackHeaderBox().getTrackId() + "]", trackBox));
            }

        }
        // Copying the movie header matrix carries the source orientation over to the new Movie.
        m.setMatrix(uriMp4BoxReader.getMovieBox().getMovieHeaderBox().getMatrix());

        return m;
    }

    public interface OnProgressVideoListener {
        void updateProgress(int time, int max, float scale);
    }

    /**
     * Callbacks for the stages of a trim; onTrimFinished receives the output as a Uri.
     */
    public interface ITrimListener {
        void onTrimStarted();
        void onError(String message);
        void onCancelled();
        void onTrimFinished(Uri result);
    }

    public interface OnRangeSeekBarListener {
        void onCreate(RangeSeekBar rangeSeekBar, int index, float value, float position);

        void onMaxLimitReached();

        void onSeek(RangeSeekBar rangeSeekBar, int index, float value, float position);

        void onSeekStart(RangeSeekBar rangeSeekBar, int index, float value, float position);

        void onSeekStop(RangeSeekBar rangeSeekBar, int index, float value, float position);
    }

    /**
     * Plays the clip repeat times in a row by appending the video tracks of every copy into one
     * track, and the audio tracks into another. A value of 1 returns the input unchanged. Copies
     * that fail to parse are skipped, so fewer repeats may result. A repeat of zero or below
     * collects no tracks and returns videoPath. Tracks that are neither soun nor vide are dropped.
     */
    public static String appendVideo(String videoPath, int repeat) {
        if (repeat == 1) {
            return videoPath;
        }

        List<Movie> inMovies = new ArrayList<>();
        for (int i = 0; i < repeat; i++) {
            try {
                inMovies.add(MovieCreator.build(videoPath));
            } catch (IOException e) {
                e.printStackTrace();
                BaseApplication.getInstance().logCrashlyticsException(e);
            }
        }

        List<Track> videoTracks = new LinkedList<>();
        List<Track> audioTracks = new LinkedList<>();
        for (Movie m : inMovies) {
            for (Track track : m.getTracks()) {
                if (track.getHandler().equals("soun")) {
                    audioTracks.add(track);
                }
                if (track.getHandler().equals("vide")) {
                    videoTracks.add(track);
                }
            }
        }

        Movie result;
        try {
            // A fresh parse of the same file supplies the movie-level settings; its tracks are
            // cleared so that only the appended ones are written.
            result = MovieCreator.build(videoPath);
            result.setTracks(new ArrayList<>());
        } catch (IOException e) {
            e.printStackTrace();
            BaseApplication.getInstance().logCrashlyticsException(e);
            return videoPath;
        }
        // Without a video track nothing is written and the input path is returned.
        if (!videoTracks.isEmpty()) {
            try {
                result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
                if (!audioTracks.isEmpty()) {
                    result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
                }

                Container out = new DefaultMp4Builder().build(result);

                File tempFile = Utils.getTempVideoFile(true);
                writeContainer(out, tempFile);

                return tempFile.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
                BaseApplication.getInstance().logCrashlyticsException(e);
                return videoPath;
            }
        }

        return videoPath;
    }

    /**
     * Whole seconds are kept by integer division, and hours appear only when nonzero: 3725000 ms
     * gives "1:02:05", and 65000 ms gives "01:05".
     */
    public static String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // Each call gets its own Formatter, so output never builds up across calls.
        Formatter mFormatter = new Formatter();

        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : mFormatter
            .format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Muxes only when an audio URI is given and muteVoice is false; in every other case, including
     * a failed mux, the video path is returned unchanged.
     */
    public static String addAudio(File video, Uri audio, boolean muteVoice) {
        if (audio != null && !muteVoice) {
            try {
                String audioPath = FileUtils.getPath(BaseApplication.getInstance(), audio);
                return muxAudioVideo(video.getAbsolutePath(), audioPath);
            } catch (Exception e) {
                BaseApplication.getInstance().logCrashlyticsException(e);
                e.printStackTrace();
                return video.getAbsolutePath();
            }
        }
        return video.getAbsolutePath();
    }

    /**
     * Replaces the video's sound with the first track of the audio file, fitted to the video's
     * length. Durations come from each movie header's duration divided by its timescale. Shorter
     * music is repeated and a cropped copy fills the remainder; longer music is cropped; equal
     * lengths use it whole. On IOException the original videoPath is returned.
     */
    static String muxAudioVideo(String videoPath, String audioPath) {
        String outPath;
        try {
            // Keep every non-audio track of the video
            new MovieCreator();
            Movie originalVideo = MovieCreator.build(videoPath);
            List<Track> videoTracks = new ArrayList<>();
            for (Track videoTrack : originalVideo.getTracks()) {
                // Dropping every soun track removes the original audio, so only the new music is
                // heard.
                if (!"soun".equals(videoTrack.getHandler()))
                    videoTracks.add(videoTrack);
            }
            // Remove all the tracks from the movie creator
            originalVideo.setTracks(new LinkedList<>());

            // Video duration in seconds
            Mp4BoxReader mp4ReaderVideo = new Mp4BoxReader(videoPath);
            double videoDuration = (double) mp4ReaderVideo.getMovieBox().getMovieHeaderBox().getDuration() /
                mp4ReaderVideo.getMovieBox().getMovieHeaderBox().getTimescale();

            Mp4BoxReader mp4ReaderMusic = new Mp4BoxReader(audioPath);
            double musicDuration = (double) mp4ReaderMusic.getMovieBox().getMovieHeaderBox().getDuration() /
                mp4ReaderMusic.getMovieBox().getMovieHeaderBox().getTimescale();


            // Get audio track from source and repeat it in order to fit the video duration
            new MovieCreator();
            Movie originalMusic = MovieCreator.build(audioPath);
            Track originalSoundTrack = originalMusic.getTracks().get(0);

            if (musicDuration < videoDuration) {
                // Video 25 s and music 10 s give a ratio of 2.5, two whole repeats and a third
                // slot that keeps the first half of the samples. The fraction is applied to the
                // sample count, not to time.
                double duration = videoDuration / musicDuration;
                // Number of whole repetitions
                int repeats = (int) Math.floor(duration);

                // The extra slot exists only when the ratio has a fractional part, matching the
                // condition below.
                Track[] repeatedAudioArray = new Track[repeats + ((duration - repeats > 0) ? 1 : 0)];

                for (int i = 0; i < repeats; i++) {
                    repeatedAudioArray[i] = originalSoundTrack;
                }
                // Add the remainder to the list
                if (duration - repeats > 0) {
                    repeatedAudioArray[repeatedAudioArray.length - 1] = new CroppedTrack(originalSoundTrack, 0,
                        (int) (originalSoundTrack.getSamples().size() * (duration - repeats)));
                }

                // Append tracks
                videoTracks.add(new AppendTrack(repeatedAudioArray));

            } else if (musicDuration > videoDuration) {
                // Crop audio
                double durationMusic = musicDuration / videoDuration;
                // Number of samples to keep
                int numberOfSamplesInNewTrack = (int) (originalSoundTrack.getSamples().size() / durationMusic);

                // Add a cropped audio track
                videoTracks.add(new CroppedTrack(originalSoundTrack, 0, numberOfSamplesInNewTrack));
            } else {
                // Add the complete soundtrack
                videoTracks.add(originalSoundTrack);
            }


            // Every collected track is added, with the new audio last.
            for (Track track : videoTracks) {
                originalVideo.addTrack(track);
            }


            // Unlike the other writers, the output is written through
            // BufferedWritableFileByteChannel instead of writeContainer.
            File tempVideoFile = Utils.getTempVideoFile(false);

            Container container = new DefaultMp4Builder().build(originalVideo);
            FileOutputStream fos = new FileOutputStream(tempVideoFile);
            BufferedWritableFileByteChannel watermarked = new BufferedWritableFileByteChannel(fos);
            container.writeContainer(watermarked);
            watermarked.close();
            fos.close();

            outPath = tempVideoFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            BaseApplication.getInstance().logCrashlyticsException(e);
            outPath = videoPath;
        }

        return outPath;
    }

    /**
     * Public entry to trimVideo; unlike the other helpers here, it passes IOException to the
     * caller.
     */
    public static String startTrim(File src, long startMs, long endMs, float speed, boolean isMuteVideo) throws IOException {
        return trimVideo(src, startMs, endMs, speed, isMuteVideo);
    }


}
