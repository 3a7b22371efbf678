package com.mathworks.toolbox.matlab.audiovideo;

import com.mathworks.jmi.MatlabWorker;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

import lombok.SneakyThrows;

// Audio recording through the Java Sound API

public class JavaAudioRecorder extends BaseAudioComponents implements Runnable           
{
  boolean useWatchdog = false;
  /**
   * This is a double so that infinity can mean no limit.
   */
  double  numSamplesToAcquire;

  volatile boolean recordingInProgress = false;
  boolean isPaused = false;
  /**
   * This holds the frames recorded before the latest resume.
   */
  int     fNumSamplesSinceLastPause = 0;
  ByteArrayOutputStream allTheData = null;
  byte[]  theData = null;
  
  AudioFormat     audioFormat;         
  TargetDataLine  line             = null;    
  volatile Thread recordingThread  = null;
  volatile Thread watchdogThread   = null;
  
  CountDownLatch  fThreadStartedEvent = null;

  private AudioActionCompleteEvent  completeEvent;
  
  private void initDataMembers(double sampleRate, int bitsPerSample, int numberOfChannels) throws AudioException 
  {
    // track what's being asked of us
    this.sampleRate        = sampleRate;
    this.bitsPerSample    = bitsPerSample;
    this.numChannels    = numberOfChannels;
    
    // how many bytes in a frame (one 'piece' of data)
    bytesPerSampleFrame = numChannels * (bitsPerSample/8);
    
    // an audio format defines what we want to record
    totalSamples = 0;

    // 8-bit data is unsigned and 16-bit data is signed; both are big-endian. The sample readers
    // below depend on this layout: the high byte comes first, and 8-bit data needs
    // unsignedToSigned.
    audioFormat        = new AudioFormat( (float)this.sampleRate, this.bitsPerSample, this.numChannels, (this.bitsPerSample != 8), true);    
    if (!AudioSystem.isLineSupported( new DataLine.Info( TargetDataLine.class, audioFormat)))
    {
        reportError( Messages.getString("JavaAudioRecorder.formatNotSupported"));
    }
    completeEvent = new AudioActionCompleteEvent();    
  }

  
  /**
   * These fields are final and null, so the getters return null and display() prints [].
   */
  protected final int[] numBuffers    = null;
  protected final double[] bufferLength = null;
  private int getPosition()
  {
  int position = 0;
    if (recordingInProgress)
    {
      if ((line != null) && line.isRunning())
      {
        // Each run opens a new line, so its frame position covers only the current segment. Frames
        // recorded before the latest resume are added to it.
        position = fNumSamplesSinceLastPause + line.getFramePosition();
      }
    }
    else if (isPaused)
    {
      // When paused the line is closed, and the stored count is the position. When neither
      // recording nor paused, the position is 0.
      position = totalSamples;
    }
    return position;
  }
    
  private double getOne16BitSampleAsDouble( int offset)
  {
  short value;
  int   MSBpart, LSBpart;

    // extract only the lowest byte of these values, and OR/shift them togeher
    MSBpart      = ((short) 0) | (theData[offset]   & (short) 0xFF);
    MSBpart      = MSBpart << 8;
    LSBpart      = (theData[offset+1] & (short) 0xFF);
    // The byte pair is combined, then narrowed to a signed short. For example, 0xFF 0x80 gives
    // 0xFF80, which is -128, and -128/32768.0 is -0.00390625. The result ranges from -1.0 up to
    // 32767/32768.
    value        = (short) ( (short)(MSBpart) | (short)(LSBpart) );

    // this is now a signed short, so just scale it to get an equivalent 
    // double precision value
    return( (double)value/32768.0);
    
  }

  private double getOne8BitSampleAsDouble( int offset)
  {
    // 8 bit samples have already been made signed, so scale them
    // into full scale signed doubles (-1.0 to 1.0)
    return( ((double)theData[offset])/128.0 );
  }
  
    
  private float getOne16BitSampleAsFloat( int offset)
  {
  short value;
  int   MSBpart, LSBpart;

    // extract only the lowest byte of these values, and OR/shift them togeher
    MSBpart      = ((short) 0) | (theData[offset]   & (short) 0xFF);
    MSBpart      = MSBpart << 8;
    LSBpart      = (theData[offset+1] & (short) 0xFF);
    value        = (short) ( (short)(MSBpart) | (short)(LSBpart) );

    // this is now a signed short, so just scale it to get an equivalent 
    // single precision value
    return( (float)value/32768.0f);
    
  }

  private float getOne8BitSampleAsFloat( int offset)
  {
    // 8 bit samples have already been made signed, so scale them
    // into full scale signed floats (-1.0f to 1.0f)
    return( ((float)theData[offset])/128.0f );
  }
  
    
  private short getOne16BitSampleAsShort( int offset)
  {
  int   MSBpart, LSBpart;

    // extract only the lowest byte of these values, and OR/shift them togeher
    MSBpart      = ((short) 0) | (theData[offset]   & (short) 0xFF);
    MSBpart      = MSBpart << 8;
    LSBpart      = (theData[offset+1] & (short) 0xFF);
    return( (short) ( (short)(MSBpart) | (short)(LSBpart) ) );
    
  }

  private short getOne8BitSampleAsShort( int offset)
  {
  
    // let's just move it to the MSB, leaving LSB as 0x00
    return( (short) (((short)theData[offset]) * (short)0x100) );
  }
  
    
  public JavaAudioRecorder(double sampleRate, int bitsPerSample, int numberOfChannels) throws AudioException
  {
    initDataMembers(sampleRate,bitsPerSample,numberOfChannels);
  }
  
  @SneakyThrows
  private void startRecording() 
  {
    fThreadStartedEvent = new CountDownLatch(1);
    recordingThread = new Thread(this);
    recordingThread.setName(Messages.getString("JavaAudioRecorder.recording"));
    recordingThread.start();

    //Wait until the thread has started
    try 
    {
        // This waits at most one second for run() to open the line and start capturing.
        boolean threadStarted = fThreadStartedEvent.await(1000L, TimeUnit.MILLISECONDS);
        // These flags are cleared only after waiting because run() reads isPaused at its start to
        // decide whether to keep earlier data; clearing them before the thread starts would make
        // resume() discard what was recorded before the pause.
        isPaused   = false;
        useWatchdog = false;

        if (!threadStarted) {
            //report warning
            new MatlabWorker(){
                public void runOnAWTEventDispatchThread(Object result) {
                }
                public Object runOnMatlabThread() throws Exception {
                    feval("warning", new String[]{Messages.getString("JavaAudioRecorder.recordthread.id"), Messages.getString("JavaAudioRecorder.recordthread.message")}, 0);
                    return null;
                }                
            }.start();
        }
    } 
    catch (InterruptedException ie) 
    {        
        // stop() only clears the paused state unless recording had already begun.
        stop();   
    }        
  }

  public void record()
  {
    if (recordingInProgress)
      return;
    
    // Infinity turns off clipping in the run loop, and no watchdog is created.
    numSamplesToAcquire  = Double.POSITIVE_INFINITY;
    startRecording();
  }

  public void record(double seconds) throws AudioException
  {
    if (recordingInProgress)
      return;
    
    if (seconds <= 0)
        reportError( Messages.getString("JavaAudioRecorder.nonZeroRecordingTime"));

    // The target is a whole number of samples; 1.5 s at 8000 Hz gives 12000. After a pause the
    // samples already recorded are added: 4000 recorded plus 12000 gives a target of 16000.
    numSamplesToAcquire = (long) (seconds*sampleRate);
    
    if (isPaused)
      numSamplesToAcquire += (double)getPosition();
    
    useWatchdog = true;
    startRecording();
  }
  
  public void recordblocking(double seconds) throws AudioException
  {
    if (recordingInProgress)
      return;
    
    // The event is reset before recording starts, so an earlier completion cannot end the wait at
    // once.
    completeEvent.setActionState(false);
    
    record(seconds);

    // If the wait fails, recording is stopped so the call does not return while capture continues.
    if (!completeEvent.waitForActionComplete())
    {
      // get us OUT of this loop!
        stop();
    }
  }
  private void stopRecording()
  {
    // The run loop checks recordingThread on every pass, so nulling it ends the loop after the
    // current read. The spin then waits until run() has closed the line, run the stop callback and
    // cleared recordingInProgress.
    recordingThread = null;
    
    while (recordingInProgress)
    {
        Thread.yield();
    }
  }
    
  public void stop() 
  {
    if (!recordingInProgress)
    {
      isPaused = false;
      return;
    }
    
    stopRecording();
    isPaused    = false;
    useWatchdog = false;
  }

  public void pause()
  {
    if (!recordingInProgress)
      return;
    stopRecording();
    isPaused = true;
  } 

  public void resume()
  {
    if (recordingInProgress)
      return;
    
    useWatchdog = isPaused && !Double.isInfinite(numSamplesToAcquire);
    startRecording();
  }   

  
  public boolean isrecording()
  {
    return(recordingInProgress);
  }

  
  
  private void    getAudioBytesFromOutputStream()
  {
  int     byteBufferLength;

    byteBufferLength = allTheData.size();
    theData = null;
    theData = new byte[byteBufferLength];
    // toByteArray returns a new array, so unsignedToSigned changes only this copy and never the
    // stream. Each call to a getter converts fresh bytes again.
    theData = allTheData.toByteArray();
    
  }


  private double[][] getAudioDataDouble()
  {
  double[][]   floatTheData = new double[totalSamples][numChannels];
  int          i, audioIndex;

    getAudioBytesFromOutputStream();
    i          = 0;
    audioIndex = 0;
    if (bitsPerSample == 16)
    {
      for (i=0; i<totalSamples; i++)
      {
        floatTheData[i][0] = getOne16BitSampleAsDouble( audioIndex);
        if (numChannels == 2)
          floatTheData[i][1] = getOne16BitSampleAsDouble( audioIndex+2);
          
        audioIndex += bytesPerSampleFrame;
      }
    }
    else // 8 bit data
    {
      // this is true 8 bit un-signed data, so make it signed first
      unsignedToSigned( theData);

      for (i=0; i<totalSamples; i++)
      {
        floatTheData[i][0] = getOne8BitSampleAsDouble( audioIndex);
        if (numChannels == 2)
          floatTheData[i][1] = getOne8BitSampleAsDouble( audioIndex+1);
      
          audioIndex += bytesPerSampleFrame;
      }
    }

    return(floatTheData);
  }

  private float[][] getAudioDataSingle()
  {
  float[][]   floatTheData = new float[totalSamples][numChannels];
  int          i, audioIndex;

    getAudioBytesFromOutputStream();
    i          = 0;
    audioIndex = 0;
    if (bitsPerSample == 16)
    {
      for (i=0; i<totalSamples; i++)
      {
        floatTheData[i][0] = getOne16BitSampleAsFloat( audioIndex);
        if (numChannels == 2)
          floatTheData[i][1] = getOne16BitSampleAsFloat( audioIndex+2);
          
        audioIndex += bytesPerSampleFrame;
      }
    }
    else // 8 bit data
    {
      // this is true 8 bit un-signed data, so make it signed first
      unsignedToSigned( theData);

      for (i=0; i<totalSamples; i++)
      {
        floatTheData[i][0] = getOne8BitSampleAsFloat( audioIndex);
        if (numChannels == 2)
          floatTheData[i][1] = getOne8BitSampleAsFloat( audioIndex+1);
      
          audioIndex += bytesPerSampleFrame;
      }
    }

    return(floatTheData);
  }

  private Object   getAudioDataInt16()
  {
    if (numChannels == 2)
      return( getAudioDataInt16Stereo());
    else
      return( getAudioDataInt16Mono());
  }
  
  private short[][]   getAudioDataInt16Stereo()
  {
  short[][] shortTheData = new short[totalSamples][2];
  int         i, audioIndex;

    getAudioBytesFromOutputStream();
    i          = 0;
    audioIndex = 0;

    // a 16 bit sample is a simple short in Java
    if (bitsPerSample == 16)
    {
      for (i=0; i<totalSamples; i++)
      {
        shortTheData[i][0] = getOne16BitSampleAsShort( audioIndex);
        shortTheData[i][1] = getOne16BitSampleAsShort( audioIndex+2);
      
        audioIndex += bytesPerSampleFrame;
      }
    }
    else //8 bit is converted to signed numbers and converted to shorts but since they
    // have only 8 bits in them, these are moved up to the MSB of the short
    {
      unsignedToSigned( theData);

      for (i=0; i<totalSamples; i++)
      {
        shortTheData[i][0] = getOne8BitSampleAsShort( audioIndex);
        shortTheData[i][1] = getOne8BitSampleAsShort( audioIndex+1);
      
        audioIndex += bytesPerSampleFrame;
      }
    }

    return(shortTheData);
  }
    
  private short[]   getAudioDataInt16Mono()
  {
  short[] shortTheData = new short[totalSamples];
  int     i, audioIndex;

    getAudioBytesFromOutputStream();
    i          = 0;
    audioIndex = 0;

    // a 16 bit sample is a simple short in Java
    if (bitsPerSample == 16)
    {
      for (i=0; i<totalSamples; i++)
      {
        shortTheData[i] = getOne16BitSampleAsShort( audioIndex);
        
        audioIndex += bytesPerSampleFrame;
      }
    }
    else //8 bit is converted to signed numbers and converted to shorts but since they
    // have only 8 bits in them, these are moved up to the MSB of the short
    {
      unsignedToSigned( theData);

      for (i=0; i<totalSamples; i++)
      {
        shortTheData[i] = getOne8BitSampleAsShort( audioIndex);

        audioIndex += bytesPerSampleFrame;
      }
    }

    return(shortTheData);
  }
    
  private Object getAudioDataInt8()
  {
    if (numChannels == 2)
      return( getAudioDataInt8Stereo());
    else
      return( getAudioDataInt8Mono());
  }
  
  private byte[][] getAudioDataInt8Stereo()
  {
  byte[][]   byteTheData = new byte[totalSamples][2];
  int         i, audioIndex;

    getAudioBytesFromOutputStream();
    i          = 0;
    audioIndex = 0;

    // for 16 bit samples, keep only the most significant byte
    if (bitsPerSample == 16)
    {
      for (i=0; i<totalSamples; i++)
      {
        // Because data is big-endian, the byte at the frame offset is the most significant byte.
        // The second channel starts 2 bytes later.
        byteTheData[i][0] = theData[audioIndex];
        byteTheData[i][1] = theData[audioIndex+2];
      
        audioIndex += bytesPerSampleFrame;
      }
    }
    else    // for 8 bit native unsigned samples, convert to signed bytes
    {
      unsignedToSigned( theData);

      for (i=0; i<totalSamples; i++)
      {
        byteTheData[i][0] = theData[audioIndex];
        byteTheData[i][1] = theData[audioIndex+1];
      
        audioIndex += bytesPerSampleFrame;
      }
    }

    return(byteTheData);
  }
    
  private byte[]   getAudioDataInt8Mono()
  {
  byte[]   byteTheData = new byte[totalSamples];
  int         i, audioIndex;

    getAudioBytesFromOutputStream();
    i          = 0;
    audioIndex = 0;

    // for 16 bit samples, keep only the most significant byte
    if (bitsPerSample == 16)
    {
      for (i=0; i<totalSamples; i++)
      {
        byteTheData[i] = theData[audioIndex];
        
        audioIndex += bytesPerSampleFrame;
      }
    }
    else    // for 8 bit native unsigned samples, convert to signed bytes
    {
      unsignedToSigned( theData);

      for (i=0; i<totalSamples; i++)
      {
        byteTheData[i] = theData[audioIndex];

        audioIndex += bytesPerSampleFrame;
      }
    }

    return(byteTheData);
  }
    
  private Object getAudioDataUint8() throws AudioException
  {
  int         i, audioIndex;

    getAudioBytesFromOutputStream();
    i       = 0;
    audioIndex = 0;

    if (bitsPerSample == 16)
    {
      Object bytes;

      // reduce to 8 bit samples, then make them unsigned
      bytes = getAudioDataInt8();
      // For 16-bit data, samples are reduced to their high byte first and then shifted to the
      // unsigned range. The result is 1-D for mono and 2-D for stereo.
      signedToUnsigned( bytes);

      return( bytes);
    }
    else   // for 8 bit native unsigned samples, this will just simply keep all 
    // bits in the byte the same
    {
    // For 8-bit data the array is always 2-D, one column per channel, even for mono.
    byte[][]   UINTTheData = new byte[totalSamples][numChannels];
      for (i=0; i<totalSamples; i++)
      {
        UINTTheData[i][0] = theData[audioIndex];
        if (numChannels == 2)
          UINTTheData[i][1] = theData[audioIndex+1];
      
          audioIndex += bytesPerSampleFrame;
      }
    // DO NOT do a conversion from signed to unsigned ... that instantly
    // makes this a 16 bit sample.  So just return UINT8 samples as is
      return( UINTTheData);
    }
  }
    
  // if no data type is specified, ask for double type samples
  public Object GetAudioData() throws AudioException
  {
    return( GetAudioData( "double"));
  }
  
    
  public Object GetAudioData( String dataType) throws AudioException
  { 
      if (recordingInProgress)
          reportError( Messages.getString("JavaAudioRecorder.audioDataWhileRecording"));
      
    if (getTotalSamples() == 0)
      reportError( Messages.getString("JavaAudioRecorder.emptyRecorder"));
      
    // A stream exists only after a line has been opened; without one, null is returned.
    if (allTheData == null)    // return empty audio data
        return(null);
    
      // The match is exact and case-sensitive.
      if      ( dataType.compareTo("double") == 0)
        return( getAudioDataDouble());
      else if( dataType.compareTo("single") == 0)
        return( getAudioDataSingle());
      else if( dataType.compareTo("uint8") == 0)
        return( getAudioDataUint8());
      else if( dataType.compareTo("int16") == 0)
        return( getAudioDataInt16());
      else if( dataType.compareTo("int8")  == 0)
        return( getAudioDataInt8());

      reportError( Messages.getString("JavaAudioRecorder.unsupportedDataType"));
      return(null);
  } 
  


  
  
  // Thread code  ... to record audio 

  public void run() 
  {
  
    //If recording was started before, do NOT zero out the streams
    if (!isPaused)
    {
      // A fresh start clears the previous recording. A resume keeps it and records its length as
      // the offset for getPosition().
      totalSamples              = 0;
      fNumSamplesSinceLastPause = 0;
        allTheData              = null;   // all the data read so far
        theData                 = null;
    }
    else
    {//otherwise, remember how many samples were recorded before the pause
        fNumSamplesSinceLastPause = totalSamples;
    }
  
    //It is time to get the data line at last
    DataLine.Info info = new DataLine.Info(TargetDataLine.class, audioFormat);
    
    try 
    {

      line = (TargetDataLine) AudioSystem.getLine(info);
      line.open( audioFormat, line.getBufferSize() );
    } 
    catch (LineUnavailableException ex) 
    { 
      reportWarning( Messages.getString("JavaAudioRecorder.openDevice") + ex);
        completeEvent.setActionState(true);
      return;
    } 
    catch (SecurityException ex) 
    { 
      reportWarning(ex.toString());
        completeEvent.setActionState(true);
      return;
    } 
    catch (Exception ex) 
    { 
      reportWarning(ex.toString());
        completeEvent.setActionState(true);
      return;
    } 
    
      // A resumed recording appends to the existing stream.
      if (!isPaused) 
        allTheData = new ByteArrayOutputStream();
      
      //Create the watchdog thread now; it is started once recording is underway
      if (useWatchdog)
      {
        watchdogThread = new RecorderWatchdog();
      }
      
    // time to do any callbacks
    if (startFunction != null)
      startCallerBacker.DoCallbackNow();
    
    
    // time for the timer thread to start up
    if (callbackThread != null)
        callbackThread.Start();
      
    
    int bufferSize = line.getBufferSize();
    byte buffer[] = new byte[bufferSize];
    line.start();

    // The flag is set before counting down the latch, so isrecording() is already true when
    // startRecording() returns. The watchdog is started after it, because its loop exits as soon
    // as isrecording() is false.
    recordingInProgress = true;
    
    fThreadStartedEvent.countDown();
        
    //Start the watchdog thread if a recording time was specified
    if (watchdogThread != null)
    {        
        watchdogThread.start();
    }
    
    int readCount;

    //Continuously record until recording thread was nulled out (or stopped) 
    while(recordingThread != null && ((readCount = line.read(buffer, 0, buffer.length)) != -1) )  
    {
        // Handles case when numSamplesToAcquire becomes smaller than the size of
        // the captured samples... needs to clip only those that make the cut
        int numBytesToWrite;
        
        // Writes are clipped to the target. For example, a target of 12000 frames at 4 bytes per
        // frame is 48000 bytes; with 46000 stored and 4096 read, only 2000 are written. Once the
        // target is reached, later reads write 0 bytes until recording stops.
        if (Double.isInfinite(numSamplesToAcquire))
            numBytesToWrite = readCount;
        else if (readCount + allTheData.size() >= (int)numSamplesToAcquire*bytesPerSampleFrame)
           numBytesToWrite = (int)numSamplesToAcquire*bytesPerSampleFrame - allTheData.size();
        else numBytesToWrite = readCount;
        
        allTheData.write(buffer, 0, numBytesToWrite);
        // Only whole frames are counted.
        totalSamples = allTheData.size()/bytesPerSampleFrame;
    }

    //Set this to null so the watchdog thread does not stop recording, as well
    watchdogThread = null;

    // shut down the audio line
    line.stop();
    line.close();
      
    // stop the timer (whether it was used or not)
    if (callbackThread != null)
      callbackThread.Stop();
      
    // getPosition() checks this for null, so a stopped recorder reports no live frame position.
    line = null;
    
    // time to do any final callbacks
    if (stopFunction != null)
      stopCallerBacker.DoCallbackNow();
    
    // This is cleared last, after the stop callback, because stopRecording() spins on it; stop()
    // and pause() therefore return only after the callback has run.
    recordingInProgress = false;
    completeEvent.setActionState(true);
    // The latch is used for one start only; startRecording() creates a new one each time.
    fThreadStartedEvent = null;
  }
  
  // always returns 'audiorecorder'
  public String getType()
  {
    return("audiorecorder");
  }
  
  
  // return the total number of samples in the recorder 
  public int getTotalSamples()
  {
    // While recording or paused, the count comes from getPosition(), which includes live frames on
    // the line.
    return((!recordingInProgress && !isPaused) ? totalSamples: getPosition());
  }
  
  // return a matlab string version of whether the recorder is active
  public String getRunning()
  {
    return( recordingInProgress ? Messages.getString("JavaAudioRecorder.on") :
                                  Messages.getString("JavaAudioRecorder.off"));
  }
  
  // return which sample is current (sample instead of byte)
  public int getCurrentSample()
  {
    // This is 1-based, so an empty or stopped recorder reports 1.
    return(getPosition() + 1);
  }
  
  // return how many audio buffers are used (returned as array)
  public int[] getNumberOfBuffers()
  {
    return(numBuffers);
  }
  
  // return how big audio buffers are (returned as array)
  public double[] getBufferLength()
  {
    return(bufferLength);
  }
  

  public void display() {
    printLineOfText("                Type: '" + getType() + "'");
    printLineOfText("          SampleRate: " + getSampleRate());
    printLineOfText("       BitsPerSample: " + getBitsPerSample());
    printLineOfText("    NumberOfChannels: " + getNumberOfChannels());
    printLineOfText("        TotalSamples: " + getTotalSamples());
    printLineOfText("             Running: '" + getRunning() + "'");
    printLineOfText("       CurrentSample: " + getCurrentSample());
    printLineOfText("            DeviceID: " + getDeviceID());
    if (userData != null && !userData.isEmpty()) {
        printLineOfText("            UserData: " + userData.toString()); 
    }
    else {
        printLineOfText("            UserData: []"); 
    }
    if (objectTag == null) {
        printLineOfText("                 Tag: ''"); 
    }
    else {
        printLineOfText("                 Tag: " + getTag()); 
    }
    if (timerFunction != null && !timerFunction.isEmpty()) {
        printLineOfText("            TimerFcn: " + timerFunction.toString()); 
    }
    else {
        printLineOfText("            TimerFcn: []");
    }
    printLineOfText("          TimerPeriod: " + getTimerPeriod());
    if (startFunction != null && !startFunction.isEmpty()) {
        printLineOfText("            StartFcn: " + startFunction.toString());
    }
    else {
        printLineOfText("            StartFcn: []");
    }
    if (stopFunction != null && !stopFunction.isEmpty()) {
        printLineOfText("             StopFcn: " + stopFunction.toString());
    }
    else {
        printLineOfText("             StopFcn: []");
    }
    if (numBuffers==null) {
        printLineOfText( "     NumberOfBuffers: []"); 
    }
    else {
        printLineOfText("     NumberOfBuffers: " + getNumberOfBuffers());
    }
    if (bufferLength==null) {
        printLineOfText( "        BufferLength: []");
    }
    else {
        printLineOfText("        BufferLength: " + getBufferLength());
    }
  }
    
  public void disp() {
    display();
  }
  
  //This thread is used to monitor for stopping of recording after specified number of samples
  //is reached    
  private class RecorderWatchdog extends Thread {
      
      @Override
      public void run() {
          
          // This polls every millisecond until the sample target is reached or recording ends by
          // other means.
          while (isrecording() && (totalSamples < numSamplesToAcquire)) {
              
              try {
                  sleep(1);
              }
              catch (InterruptedException intEx) {
                  
              }
          }
          
          // run() nulls watchdogThread when its loop ends, so a watchdog that wakes after
          // recording has already stopped does not call stopRecording().
          if ((watchdogThread != null) && isrecording())
              stopRecording();
      }
  }
}
