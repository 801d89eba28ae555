/*
 * Copies a byte range of a PCM file into a new file on a background CutThread and reports to an
 * OnAudioCutHelperListener. startCut reports onAudioCutStart on the caller's thread. The thread
 * then either copies the range directly or, for a clip that needs resampling, builds per-channel
 * ".cut" files, wraps each in a WAV header and resamples them into the destination at 44100 Hz.
 * Results arrive as error codes: 0 for success, -1 for failure, -2 for low storage. mCancel is
 * shared: cancel() sets it, the copy loops and the steps between them check it, and the first
 * report also sets it, which stops further work and suppresses later reports.
 */
package com.iflytek.ui.create;

import com.iflytek.audioresample.AudioResample;
import com.iflytek.codec.MP3DecoderEx;
import com.iflytek.player.streamplayer.AudioParam;
import com.iflytek.ui.create.voiceclip.VoiceClip;
import com.iflytek.utility.AppLog;
import com.iflytek.utility.NetworkUtils;
import com.iflytek.utility.WavHeaderWriter;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 音频裁剪
 */
public class AudioCutHelper
{
    /**
     * Byte offsets into the source PCM, forming the range [start, end); handleNormalCut may clamp
     * both to the file size.
     */
    private int                     mStartPos               = 0;
    private int                     mEndPos                 = 0;
    private String                  mSrcPath                = null;
    private String                  mDesPath                = null;
    private VoiceClip               mClip                   = null;
    private volatile boolean        mCancel;

    private OnAudioCutHelperListener mListener;
    private CutThread                mThread;

    public AudioCutHelper( int startPos, int endPos, String srcPath, String desPath )
    {
        this.mStartPos = startPos;
        this.mEndPos = endPos;
        this.mSrcPath = srcPath;
        this.mDesPath = desPath;
    }

    /**
     * 以毫秒为单位的起止位置换算为按帧对齐的字节偏移
     */
    public AudioCutHelper( VoiceClip clip, int startPos, int endPos )
    {
        mClip = clip;
        int samplerate = mClip.getAudioParam().getSampleRate();
        int channel = clip.getChannel();
        mSrcPath = clip.getPCMFilePath();
        // The output sits beside the clip's PCM file with a ".cut" suffix.
        mDesPath = clip.getPCMFilePath() + ".cut";

        // Bytes are seconds × rate × 2 bytes per sample × channels, then lowered to a multiple of
        // one frame (channels × 2). E.g. 3 ms at 44100 Hz stereo: 0.003 × 44100 × 4 = 529.2,
        // truncated to 529, then lowered to 528.
        mStartPos = (int) ( ( startPos / 1000.0 ) * samplerate * 2 * channel );
        int tempBasic = channel * 2;
        while ( mStartPos % tempBasic != 0 )
        {
            this.mStartPos--;
        }
        mEndPos = (int) ( ( endPos / 1000.0 ) * samplerate * 2 * channel );
        while ( mEndPos % tempBasic != 0 )
        {
            this.mEndPos--;
        }
    }

    /**
     * The listener must be set before this call for onAudioCutStart to be seen; it fires on the
     * caller's thread, and everything after it fires on CutThread.
     */
    public void startCut()
    {
        if ( mListener != null )
            mListener.onAudioCutStart();

        mThread = new CutThread();
        mThread.start();
    }

    /**
     * Only raises the flag: work stops at the next check, partial files are deleted on the
     * resample path, and nothing further is reported.
     */
    public void cancel()
    {
        this.mCancel = true;
    }

    /**
     * Removes the per-channel files and their ".cut" copies; does nothing for a helper built from
     * paths.
     */
    public void clearFile()
    {
        if ( mClip != null )
        {
            deleteFile( mClip.getRightPath() );
            deleteFile( mClip.getLeftPath() );

            deleteFile( mClip.getLeftPath() + ".cut" );
            deleteFile( mClip.getRightPath() + ".cut" );
        }
    }

    public void setListener(OnAudioCutHelperListener listener){
        this.mListener = listener;
    }
    /**
     * Stale outputs are removed first, because the resample path later tests whether the left and
     * right ".cut" files exist, and leftovers would make that test pass.
     */
    private void prepareCut(){
        deleteFile( mDesPath );
        if (mClip != null)
        {
            deleteFile(mClip.getLeftPath()+ ".cut");
            deleteFile(mClip.getRightPath()+ ".cut");
        }
    }

    private boolean isParamsValid(){
        return !(mSrcPath == null || mSrcPath.length() == 0
                || mDesPath == null || mDesPath.length() == 0
                || mStartPos < 0  || mEndPos < 0
                || mEndPos <= mStartPos);
    }

    /**
     * Clips that need resampling take the channel path; other clips and path-based helpers do a
     * straight copy that reports its own result.
     */
    private void handleAudioCut(){
        prepareCut();

        if (mClip != null)
        {
            if (mClip.isNeedResmaple())
            {
                hanlderCutAndResample();
            }
            else
            {
                handleNormalCut(mClip.getPCMFilePath(), mDesPath, true);
            }
        }
        else
        {
            handleNormalCut(mSrcPath, mDesPath, true);
        }
    }

    private void hanlderCutAndResample(){
        boolean stereo = mClip.isStereo();
        String leftSrcFile = mClip.getLeftPath();
        String rightSrcFile = mClip.getRightPath();
        String leftDesFile = leftSrcFile + ".cut";
        String rightDesFile = rightSrcFile + ".cut";

        String combinedFile = mClip.getPCMFilePath();
        int res = -1;
        // Stereo input is split natively into left and right files covering the byte range; any
        // non-zero result is reported as -1.
        if (stereo)
        {
            AppLog.logError( "liangma", "开始拆分声道数据" );
            res = MP3DecoderEx.divideStereoPcm( combinedFile, leftDesFile, rightDesFile, mStartPos, mEndPos );
            AppLog.logError( "liangma", "完成拆分声道数据" );
            if (res != 0)
            {
                notifyFinishWithErr(-1, null, null);
                return;
            }
        }
        else
        {
            File file = new File( combinedFile );
            long fileSize = file.length();// byte
            // Mono input first needs free space above fileSize × 12000 / duration. E.g. 1,000,000
            // bytes with a duration of 10000 needs more than 1,200,000 bytes, otherwise -2 is
            // reported.
            if (NetworkUtils.getAvailableSpace() <= fileSize * 6000L * 2L / mClip.getDuration())
            {
                notifyFinishWithErr(-2, null, null);
                return;
            }

            // The same mono range is copied into both channel files without reporting, so the
            // resampler sees two identical channels.
            if (!handleNormalCut(combinedFile, leftDesFile, false))
            {
                deleteFile(leftDesFile);
                notifyFinishWithErr(-1, null, null);
                return;
            }
            if (mCancel)
            {
                deleteFile(leftDesFile);
                return;
            }

            if (!handleNormalCut(combinedFile, rightDesFile, false))
            {
                deleteFile(leftDesFile);
                deleteFile(rightDesFile);
                notifyFinishWithErr(-1, null, null);
                return;
            }

        }

        byte[] buf = new byte[4096];
        try
        {
            if (mCancel)
            {
                deleteFile(leftDesFile);
                deleteFile(rightDesFile);
                return;
            }
            // Each channel file gets a WAV header in place. A low-space report inside sets
            // mCancel, so the following check deletes the file and returns.
            addWavHeader( buf, leftDesFile );
            if (mCancel)
            {
                deleteFile(leftDesFile);
                return;
            }

            addWavHeader( buf, rightDesFile );
            if (mCancel)
            {
                deleteFile(leftDesFile);
                deleteFile(rightDesFile);
                return;
            }

            File fl = new File( leftDesFile );
            File fr = new File( rightDesFile );
            if (fl.exists() && fr.exists())
            {
                long beginTime = System.currentTimeMillis();
                res = AudioResample.resampleStereo( leftDesFile, rightDesFile, 44100, mDesPath );
                long endTime = System.currentTimeMillis();
                AppLog.logError( "liangma", "重采样时间长度：= " + ( endTime - beginTime ) );
                if (res != 0)
                {
                    notifyFinishWithErr(-1, null, null);
                    return;
                }

                if (mCancel)
                {
                    deleteFile(rightDesFile);
                    deleteFile(leftDesFile);
                    deleteFile(mDesPath);
                }
                else
                {
                    // On success the intermediate files and the source PCM are deleted before 0 is
                    // reported, so inFile names a file that has been removed.
                    deleteFile(rightDesFile);
                    deleteFile(leftDesFile);
                    deleteFile(mSrcPath);
                    notifyFinishWithErr(0, mSrcPath, mDesPath);
                }
            }
            else
            {
                notifyFinishWithErr(-1, null, null);
            }
        }
        catch (IOException e)
        {
            // Low storage is recognised by this text within the message and is reported as -2.
            if( e.getMessage() != null && e.getMessage().contains("No space left on device") ){
                onSDCardSpaceError();
                return;
            }else{
                e.printStackTrace();
            }
        }
        catch (Exception e2)
        {
            e2.printStackTrace();
        }
        // The success, missing-file and cancel branches also reach this line, but mCancel is
        // already set, so it reports -1 only after an exception other than a full disk.
        notifyFinishWithErr(-1, mSrcPath, mDesPath);
    }

    private void onSDCardSpaceError(){
        notifyFinishWithErr(-2, null, null);
    }

    /**
     * Writes a 44-byte header into path.wav for one channel and 16-bit samples at the clip's
     * rate, appends the raw data, then replaces the original file. If free space is not above
     * length + 44 bytes, it reports -2 and leaves the file unchanged.
     */
    private void addWavHeader(byte[] buf,String path) throws FileNotFoundException, Exception, IOException{
        AudioParam audioParam = mClip.getAudioParam();
        long space = NetworkUtils.getAvailableSpace();
        File f = new File(path);
        // Needs room for a full copy plus the header, because the original is deleted only after
        // the copy.
        if( space > (f.length() + 44)){
            FileInputStream src = new FileInputStream(path);
            RandomAccessFile dst = null;
            try
            {
            dst = new RandomAccessFile(path + ".wav", "rw");
            WavHeaderWriter.writeHeader(dst, (int) dst.length(), 1,
                    audioParam.getSampleRate(), 16);

            int res = src.read(buf);
            while (res > 0)
            {
                if (mCancel)
                    break;

                dst.seek(dst.length());
                dst.write(buf, 0, res);
                res = src.read(buf);

                if (mCancel)
                    break;
            }

            }
            finally
            {
                try
                {
                    src.close();
                }
                finally
                {
                    if (dst != null)
                        dst.close();
                }
            }
            // Runs even after a cancel break, so the partial WAV still replaces the original; the
            // caller's mCancel checks then delete it.
            File dstfile = new File(path + ".wav");
            f.delete();
            dstfile.renameTo(f);
        }else{
            onSDCardSpaceError();
        }
    }

    /**
     * Returns true only when the whole range was copied without cancellation. notify decides
     * whether success and exceptions are reported, but invalid parameters and an empty range are
     * reported as -1 regardless of notify.
     */
    private boolean handleNormalCut(String inFile,String outFile,boolean notify){
        if (!isParamsValid()){
            notifyFinishWithErr( -1, inFile,outFile );
            return false;
        }

        FileInputStream perset = null;
        FileOutputStream pcm = null;
        try
        {
            perset = new FileInputStream( inFile );
            pcm = new FileOutputStream( outFile );

            // Positions are clamped to the readable length, and the fields keep the clamped
            // values. E.g. with 1000 bytes, start 800 and end 1500: end becomes 1000 and 200 bytes
            // are copied; a start of 1200 would clamp both to 1000 and fail.
            int len = perset.available();
            if (mStartPos > len)
            {
                mStartPos = len;
            }
            if (mEndPos > len)
            {
                mEndPos = len;
            }
            if (mEndPos <= mStartPos)
            {
                notifyFinishWithErr( -1, inFile,outFile );
                perset.close();
                pcm.close();
                return false;
            }

            int wantedLen = mEndPos - mStartPos;
            perset.skip( mStartPos );
            byte[] bpBuffer = new byte[4096];
            int availBpLen = 0;
            int currPos = 0;
            // Copies in chunks of up to 4096 bytes and stops at the wanted length.
            do
            {
                availBpLen = Math.min( perset.available(), wantedLen - currPos );
                if (availBpLen <= 0 || mCancel) break;

                // With more than a buffer left, up to 4096 bytes are read and the count that read
                // returned is used; otherwise just the remainder is read.
                if ( availBpLen > bpBuffer.length )
                {
                    int readLen2 = perset.read( bpBuffer );
                    pcm.write( bpBuffer, 0, readLen2 );
                    currPos += readLen2;
                }
                else
                {
                    perset.read( bpBuffer, 0, availBpLen );
                    pcm.write( bpBuffer, 0, availBpLen );
                    currPos += availBpLen;
                }
            }
            while ( currPos < wantedLen );

            perset.close();
            pcm.close();

            // A cancelled copy returns false without reporting and leaves the partial output on
            // disk for the caller.
            if ( !mCancel )
            {
                if (notify)
                    notifyFinishWithErr( 0, inFile, outFile );
                return true;
            }
            return false;
        }
        catch ( Exception e )
        {
            closeQuietly( perset );
            closeQuietly( pcm );
            if (notify)
                notifyFinishWithErr( -1, inFile, outFile );
        }
        return false;
    }

    private void closeQuietly( Closeable c )
    {
        if ( c != null )
        {
            try
            {
                c.close();
            }
            catch ( IOException e )
            {
            }
        }
    }

    private void deleteFile( String path )
    {
        if ( path != null && path.length() > 0 )
        {
            File f = new File( path );
            if ( f.exists() )
                f.delete();
        }
    }

    /**
     * Runs the whole cut, so every result callback comes from this thread.
     */
    private class CutThread extends Thread
    {

        @Override
        public void run()
        {
            handleAudioCut();
        }
    }

    /**
     * The first call wins: it sets mCancel before calling the listener, so later calls and running
     * copy loops stop; after cancel() nothing is reported at all.
     */
    private void notifyFinishWithErr(int err, String inFile,
            String outFile)
    {
        if (!mCancel)
        {
            mCancel = true;
            if (mListener != null)
            {
                mListener.onAudioCutFinishWithError(err, inFile,
                        outFile);
            }
        }
    }

    /**
     * err is 0 on success, -1 on failure and -2 on low storage; inFile and outFile may be null on
     * failures.
     */
    public interface OnAudioCutHelperListener{
        void onAudioCutStart();
        void onAudioCutFinishWithError(int err, String inFile,
                                       String outFile);

    }
}
