package info.obberex.earaids.jfreeChartWapper;

import info.obberex.earaids.EerAidService;

public class DrawChart{
    /**
     * Shared instance; the native library is loaded when the class initializes.
     */
    public static final DrawChart INSTANCE = new DrawChart();
    /**
     * Must be set before readForVoiceRec() is called, which locks on it and throws
     * NullPointerException while it is null.
     */
    public EerAidService service=null;
    static {
        System.loadLibrary("native-lib");
    }

    public native boolean ffmpegDemoInit(int fftlen,short[] buf,int len,
                                          int samplerate,
                                          int nsLevel,
                                          int stepSize,int opBlocks,int sampleSize,
                                          int spanMs);




    /**
     * @param mDisableMic 0-开启麦克，1-禁用麦克
     */
    public native void setDisableMic(int mDisableMic);

    /**
     * @param nsLevel 噪声消除级别，取值范围 0-63，0-禁用，63-最大消除
     */
    public native int setNsLevel(int nsLevel);

    /**
     * @param gain 麦克的增益，增益不够则语音质量差
     */
    public native int setGainL(int gain);
    /**
     * @param gain 音源的增益
     */
    public native int setGainR(int gain);

    //左声道加载均衡器的文件
    public static native void initFrontend(String path,String path2,String ahcPath,String paramPath,String wav_path);

    public native void releaseEq();
    /**
     * 开始录音和播放
     */
    public native int start();

    /**
     * 停止录音和播放
     */
    public native void stop();
    public native void destory();

    public native void stopPlay();


    /*
     * 录音处理方法
     * @param audio 原始mic pcm 数据 (进，出)
     * @param out_asr 已处理完回音的pcm 数据 （进,出）
     */
    public native int processStream(short[] audio,short[] out_asr,
                                             int audio_size,int out_asr_size,
                                             int action,int codec);
     /*
     * Get text back according to voice
     * @param txt 语音识别后的文本 (进,出)
     * @return 返回0：没有读到文本；>0:有字符
     */
    public native int readForVoiceRec(short[] txt,int txt_size);

    /**
     * This overload never calls native code; it only counts a pending read, under the service lock
     * so concurrent increments are not lost.
     */
    public void readForVoiceRec(){
        synchronized (service) {
            service.pendingReads++;
        }
    }

    /*
     * 获取进程的process id
     *
     * @param macName  进程名字  (进),
     * @param protThread 返回  user thread ,nice thread,idle thread进程的process id
     * @return 返回2个进程的 pid
     */
    public static native int getPidsOfMsg(String macName, int [] protThread);

    public native void setDynamicP(int dynamicNs, int value);//修改降噪或自动增益的动态参数


    //lame编码后使用mp3存储
    /*
     * lame 编码初始
     */
    public static native void lame_init(int numChannels, int sampleRate, int mode,int quality, int bitRate);


    /*
     * lame 编码
     * pcm(in,out),pcmsize(in) ,mp3(in,out),mp3_size(in,out)
     * 返回0编码成功,获取,writePtr=mp3_size
     * <0 编码出错
     */
    public static native int lame_encode(short[] pcm, short[] pcm_right, int pcmsize, byte[]  mp3);
    public static native int lame_flush(byte []mp3);//mp3返回来的缓存
    public static native void lame_close();
    public static native int lame_closed();//返回lame是否关闭
}
