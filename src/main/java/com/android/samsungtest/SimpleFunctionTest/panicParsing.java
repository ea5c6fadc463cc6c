/*
 * Turns a kernel panic dump into two metric objects and submits them through IQClient. init first
 * looks in /data for a KERNEL_PANIC file, reads it with the fixed line-and-column parser
 * parseKernelpanicfile and archives it under /data/panic. Only when none is found does it scan
 * /proc for crashinfo entries, which the marker-driven New_parseKernelpanicfile reads. Both
 * parsers fill the shared holders iq_metric_HW08, iq_metric_HW09 and register_ship. typeCastHW08
 * and typeCastHW09 then copy those holders into hw08 and hw09, so each submit must follow a parse
 * and both casts, and the new_panic_parser_enabled flag picks which register source typeCastHW08
 * reads.
 */
package com.android.samsungtest.SimpleFunctionTest;

import android.util.Log;

import com.carrieriq.iqagent.client.IQClient;
import com.carrieriq.iqagent.client.metrics.hw.HW08;
import com.carrieriq.iqagent.client.metrics.hw.HW09;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class panicParsing {
    /**
     * Scanned first by init; each entry whose name starts with KERNEL_PANIC is read with the
     * fixed-position parser.
     */
    public final String DATA_DIR_PATH = "/data";
    /**
     * Scanned by init only when no KERNEL_PANIC file was found; entries whose names start with
     * crashinfo go to New_parseKernelpanicfile.
     */
    public final String NEW_DATA_DIR_PATH = "/proc";
    public final String TEST_DIR_PATH = "/sdcard";
    public final String TEST_FILE_PATH = "/sdcard/testfile";
    /**
     * Gets the two characters 0 and 1 written at the end of the /proc pass; its name also matches
     * the crashinfo prefix in that scan.
     */
    public final String TEST_CRASH_FILE = "/proc/crashinfo";
    
    /**
     * The same two instances are submitted for every file; typeCastHW08 and typeCastHW09 overwrite
     * their fields before each submit.
     */
    private HW08 hw08 = new HW08();
    private HW09 hw09 = new HW09();
    private long save_time = 0;
    /**
     * Created in init before either directory is read; every submit in init goes through it.
     */
    public IQClient iqClient;
    //register values collected for HW08
    public class iq_metric_HW08_C
    {
        	/**
        	 * Register values as parsed, one long per register. Within this class
        	 * parseKernelpanicfile writes only dwR0 to dwR10 and dwCpsr, so the other fields stay
        	 * at 0 and typeCastHW08 passes 0 for them on the old-format path.
        	 */
        	public long dwR15;
        	public long dwR14;
        	public long dwR13;
        	public long dwR12;
        	public long dwR11;
        	public long dwR10;
            public long dwR9;
            public long dwR8;
            public long dwR7;
            public long dwR6;
            public long dwR5;
            public long dwR4;
            public long dwR3;
            public long dwR2;
            public long dwR1;
            public long dwR0;
            public long dwR8Fiq;
            public long dwR9Fiq;
            public long dwR10Fiq;
            public long dwR11Fiq;
            public long dwR12Fiq;
            public long dwR13Fiq;
            public long dwR14Fiq;
            public long dwSpsrFiq;
            public long dwR13Svc;
            public long dwR14Svc;
            public long dwSpsrSvc;
            public long dwR13Abt;
            public long dwR14Abt;
            public long dwSpsrAbt;
            public long dwR13Irq;
            public long dwR14Irq;
            public long dwSpsrIrq;
            public long dwR13Und;
            public long dwR14Und;
            public long dwSpsrUnd;
            public long dwCpsr;
    }
	/**
	 * Task and stack details filled by both parsers and read by typeCastHW09. Its fields are not
	 * reset between files, so a value that one parse leaves unset carries over from the previous
	 * one.
	 */
	public class iq_metric_HW09_C
    {
            public long dwTaskControlBlockAddr;
            public long dwStackPtrAddr;
            public long dwStackLimitAddr;
            public long dwWaitSignals;
            public long dwCurrSignals;
            /**
             * Three name characters plus a 0 byte at index 3, written when the new parser meets
             * the Name line.
             */
            public byte ucTaskName[] = new byte[4];
            public long dwInclStackDataAddr;
            /**
             * 512 slots of one byte each: the old parser stores values 0 to 255 in the first 256
             * slots, the new parser stores character codes, and typeCastHW09 narrows each slot to
             * a byte.
             */
            public int ucInclStackData[] = new int[512];
    };
    
    public iq_metric_HW08_C iq_metric_HW08 = new iq_metric_HW08_C();

	public iq_metric_HW09_C iq_metric_HW09 = new iq_metric_HW09_C();

	/**
	 * At 0, typeCastHW08 reads iq_metric_HW08. init sets it to 1 only around the casts and submits
	 * of a crashinfo entry whose parse returned nonzero, then sets it back to 0.
	 */
	private int new_panic_parser_enabled = 0;

	/**
	 * Filled in order by New_parseKernelpanicfile, one slot per colon line of the Registers
	 * section, and typeCastHW08 maps slot numbers to registers. A 42nd colon line would index past
	 * the end and throw, and the parse would then return 0.
	 */
	public long []register_ship  = new long[41]; 

        
	/**
	 * Handles at most one KERNEL_PANIC file per call. After the first match is submitted, copied
	 * and, once copied, deleted, the method returns, so the /proc scan and the crashinfo write are
	 * skipped. If /data or /proc cannot be listed, the whole process exits.
	 */
	public void init()
	{
	          
	        // Made fresh on each init call, before either directory is read.
	        iqClient = new IQClient();
            
            File dataPath = new File(DATA_DIR_PATH);
        	
            // list() gives null when /data is missing, unreadable or not a directory, which leads
            // to the exit below.
            String[] chld = dataPath.list();

	        if (chld != null) {
	                for (int i = 0; i < chld.length; i++) {

	                        String filePath = DATA_DIR_PATH;
	                        
	                        String fileName = chld[i];
	                        // A prefix match, so KERNEL_PANIC_1 and KERNEL_PANIC.txt both qualify;
	                        // entries are tried in the order list() returns them.
	                        if(fileName.startsWith("KERNEL_PANIC")) {
								Log.d("panicParser", "kernel panic file found %s" + fileName);
	                        	filePath = filePath.concat("/");
								filePath = filePath.concat(fileName);
								Log.d("panicParser", "filePath %s" + filePath);
	
	                                	// The parse must come first because the casts copy
	                                	// whatever the holders contain, and typeCastHW08 reads
	                                	// iq_metric_HW08 while the flag is 0. A parse that fails
	                                	// partway still lets the casts and submits run with the
	                                	// fields set so far.
	                                	parseKernelpanicfile(filePath);
										typeCastHW08();
										typeCastHW09();


							Log.d("panicParser", ":))))))))))))))))))))))))))))))))))");
	                                    iqClient.submitMetric(hw08);
	                                    iqClient.submitMetric(hw09);


	                        		String panicDir = "/data/panic";
                    		        	Log.d("panicParser", "panicDir " + panicDir);
	                                	File newDir = new File(panicDir);
	
	                                	// mkdir returns false when /data/panic already exists;
	                                	// only the log depends on that, and the copy below targets
	                                	// /data/panic/<fileName> either way.
	                                	if (newDir.mkdir()) {
										Log.e("panicParser", "Directory: " + panicDir + " created");
	
	                                	} 
	                        		panicDir = panicDir.concat("/");
	                        		panicDir = panicDir.concat(fileName);
					Log.d("panicParser", "panicDir des filepath " + panicDir);
										
										
			File src = new File(filePath);
			File des = new File(panicDir);
			Log.e("panicParser", "Directory: " + panicDir + " created1");
                                			
                                			boolean copied = copyFile(src, des);
										Log.e("panicParser", "Directory: " + panicDir + " created2");
                                			
                                			// The source is deleted only when the copy succeeded, so a failed copy keeps it.
                                			if (copied) src.delete();
                                		return;		
	              
	                        } 
	
	                }
	 				// Reached only when the loop found no KERNEL_PANIC entry, since a match
	 				// returns.
	 				Log.e("panicParser", "kernel panic file NOT found...");
	        } else {
					Log.e("panicParser", "Specified directory does not exist or is not a directory.");
					System.exit(0);
	        }

            File Path = new File(NEW_DATA_DIR_PATH);

            // As with /data, a null listing ends the process.
            String[] panicfile = Path.list();
                    

            if (panicfile == null) {
            
    			Log.e("panicParser", "Specified directory does not exist or is not a directory.");
    			System.exit(0);
        
            } else {
			for (int i = 0; i < panicfile.length; i++) {
				
				String filePath = NEW_DATA_DIR_PATH;
	                        
	                        String fileName = panicfile[i];
	                        // startsWith also accepts names such as crashinfo2, and every matching
	                        // entry is parsed, not just the first.
	                        if(fileName.startsWith("crashinfo")) {
	                            Log.d("panicParser", "NEW version !! kernel panic file found " + fileName);
	                        	filePath = filePath.concat("/");
								filePath = filePath.concat(fileName);
								Log.d("panicParser", "filePath " + filePath);
	
	                                	// A nonzero result means the dump reached its ==== marker
	                                	// or filled the stack buffer. A 0 (an empty marker, an
	                                	// exception, or input ending before that point) skips the
	                                	// casts and submits.
	                                	if((New_parseKernelpanicfile(filePath))!=0) {
				        		  // Set before the casts so typeCastHW08 reads register_ship, and
				        		  // cleared after submitting so a later old-format parse reads
				        		  // iq_metric_HW08 again.
				        		  new_panic_parser_enabled = 1;
						            typeCastHW08();
										typeCastHW09();


							Log.d("panicParser", ":((((((((((((((((((((((((((((((((");
	                                    iqClient.submitMetric(hw08);
	                                    iqClient.submitMetric(hw09);
				        		  new_panic_parser_enabled = 0;
	                                	}

									Log.d("panicParser", "panic parsing done !! ");
	                        } 
            }
	   }
	    // Runs after the whole /proc scan, whether or not a crashinfo entry was parsed.
	    Log.d("panicParser", "File API Test Start " + TEST_CRASH_FILE);
        String testfilepath2 = TEST_CRASH_FILE;

            try {
                // FileWriter opens the path for writing from the start; the two writes send the
                // text 01 and close flushes it. Failures are only logged.
                FileWriter tfw2 = new FileWriter(testfilepath2);
                BufferedWriter tbw2 = new BufferedWriter(tfw2);

				tbw2.write("0");
				tbw2.write("1");

                tbw2.close();
            }
            catch(Exception e) {
                e.printStackTrace();
					Log.e("panicParser", "file open exception");
            }
	    Log.d("panicParser", "File API Test End");

	}
	
	
    //parse kernel panic file
    public int New_parseKernelpanicfile(String filePath)
    {	
		    // Parses a marker-driven dump as a state machine: mode 0 checks the first line, 1
		    // waits for @ Registers, 2 reads register lines, 3 skips ahead to @ Task Info, 4 reads
		    // task fields and 5 collects stack characters. Both indexes start at 0 on each call,
		    // so register_ship and ucInclStackData are overwritten from slot 0.
		    int register_start = 0;
		    int register_index = 0;
		    int stack_data_index = 0;
		    int parsing_mode = 0;
		    int lnCnt = 0;
            String currentLine;
		    	FileReader fr;

		try
		{
			fr = new FileReader(filePath);
		   BufferedReader br = new BufferedReader(fr);
		FileWriter fw = new FileWriter(filePath);
		 BufferedWriter bw = new BufferedWriter(fw);

			Log.d("panicParser", "New_parseKernelpanicfile start");
            while ((currentLine = br.readLine()) != null) {
		          lnCnt++;
                    
		          switch (parsing_mode)
		            {
		             case 0:
						Log.d("panicParser", "New_parseKernelpanicfile mode 0");
		             	// A first line starting with empty means there is no dump, so one
		             	// character with code 0 is written and the method returns 0. Any other
		             	// first line is consumed without being examined.
		             	if (true == currentLine.startsWith("empty")) {	
		             		bw.write(0);
		             		bw.close();
		        			fw.close();
	        				br.close();
	        				fr.close();
		             		return 0;
		             	}

		             	parsing_mode = 1;
		             	break;

		             case 1:
						Log.d("panicParser", "New_parseKernelpanicfile mode 1");
		             	// Lines before the @ Registers marker are skipped.
		             	if (true == currentLine.startsWith("@ Registers")) {
		             		parsing_mode = 2;		
		                }

		             	break;

		             case 2:
						// register_start is reused here to hold the position of the colon.
						register_start = currentLine.lastIndexOf(':');
						
						if (register_start != -1) {
							// Takes the 8 characters starting two past the last colon as hex. For
							// the line r0 : c0123456 the colon is at 3, so substring(5, 13) is
							// c0123456, stored as 3222418518. A shorter line or non-hex text
							// throws, and the catch makes the method return 0.
							long register =  Long.valueOf(currentLine.substring(register_start+2, register_start+10), 16).longValue();
							register_ship[register_index] = register;
							register_index++;

		             		break;
		             	}
		             	
		             	// The first line without a colon ends the register list: either it is the
		             	// task marker itself, or mode 3 skips ahead to it.
		             	if (true == currentLine.startsWith("@ Task Info")) {
						Log.d("panicParser", "New_parseKernelpanicfile skip mode 3 -> go to mode 4");
		                	parsing_mode = 4;		
		             		break;
		             	}
		             	
						parsing_mode = 3;
		             	break;

		             case 3:
						Log.d("panicParser", "New_parseKernelpanicfile mode 3");
		             	if (true == currentLine.startsWith("@ Task Info")) {
		                	parsing_mode = 4;		
		                }

		             	break;

		             case 4:
				     char name[];
						// Keeps the three characters after the colon and space, with 0 at index 3:
						// for " Name: abcde" the colon is at 5, so a, b and c are stored. A
						// shorter line throws.
						if (true == currentLine.startsWith(" Name")) {
						name = currentLine.toCharArray();
						register_start = currentLine.lastIndexOf(':');
						iq_metric_HW09.ucTaskName[0] = (byte) (name[register_start+2]);
						iq_metric_HW09.ucTaskName[1] = (byte) (name[register_start+3]);
						iq_metric_HW09.ucTaskName[2] = (byte) (name[register_start+4]);
						iq_metric_HW09.ucTaskName[3] = 0; 
						Log.d("panicParser", "New_parseKernelpanicfile mode 4 name " + iq_metric_HW09.ucTaskName);
		                	break;		
		                }


			 	if (true == currentLine.startsWith(" PID")) {
		            	// Reads hex from two past the last colon to the end of the line, so " PID
		            	// : 1f4" gives 500. Any trailing text after the digits throws and ends the
		            	// parse with 0.
		            	long address =  Long.valueOf(currentLine.substring(currentLine.lastIndexOf(':')+2), 16).longValue();;
		            	iq_metric_HW09.dwTaskControlBlockAddr = address;
						Log.d("panicParser", "New_parseKernelpanicfile mode 4 TCB " + iq_metric_HW09.dwTaskControlBlockAddr);
				 
		             	break;
		            }

			 	// The State and Flags lines are parsed like the PID line; their values go to
			 	// dwWaitSignals and dwCurrSignals.
			 	if (true == currentLine.startsWith(" State")) {
		            	long address =  Long.valueOf(currentLine.substring(currentLine.lastIndexOf(':')+2), 16).longValue();;
		            	iq_metric_HW09.dwWaitSignals = address;
						Log.d("panicParser", "New_parseKernelpanicfile mode 4 wsig " + iq_metric_HW09.dwWaitSignals);
				 
		             	break;
		            }

			 	if (true == currentLine.startsWith(" Flags")) {
		            	long address =  Long.valueOf(currentLine.substring(currentLine.lastIndexOf(':')+2), 16).longValue();;
		            	iq_metric_HW09.dwCurrSignals = address;
						Log.d("panicParser", "New_parseKernelpanicfile mode 4 csig " + iq_metric_HW09.dwCurrSignals);
		             	break;
		            }

			 	// Only this marker moves the parse on to stack data; unrecognised lines in mode 4
			 	// are logged and skipped.
			 	if (true == currentLine.startsWith(" Stack data")) {
					Log.d("panicParser", "New_parseKernelpanicfile mode 4 -> mode 5");
		                	parsing_mode = 5;		
		             		break;
		             	}
			 	Log.d("panicParser", "New_parseKernelpanicfile mode 4 ETC = " + currentLine);

						break;


		             case 5:
		             	// The ==== line closes the stack data and is the usual exit that returns
		             	// 1.
		             	if (true == currentLine.startsWith("====")) {
		             	
						Log.d("panicParser", "New_parseKernelpanicfiles END ");

             		bw.write(0);
             		bw.close();
		        	fw.close();
        			br.close();
        			fr.close();
             		return 1;
             	}

             	// Each non-space character is stored as its character code, not as parsed hex: "a1
             	// ff" stores 97, 49, 102, 102. Storing stops once all 512 slots are filled.
             	for (int string_index = 0 ; string_index < currentLine.length() && stack_data_index < 512 ; string_index++)
             	{
                	     char stack_data= currentLine.charAt(string_index);
                	     
                	     if(stack_data==' ')
                	     	continue;
                	     else 
                             iq_metric_HW09.ucInclStackData[stack_data_index] = stack_data;
                	     stack_data_index++;
             	}
             	// Checked after a whole line; the rest of a line that fills the buffer is dropped.
             	if (stack_data_index>=510)
             	{
             		bw.write(0);
             		bw.close();
		             		fw.close();
	        			br.close();
	        			fr.close();
             		return 1;
             	}
		             	break;
		             default:
		                    Log.d("panicParser", "New_parseKernelpanicfile mode - what happens ??");
		             		bw.write(0);
		             		bw.close();
		        			fw.close();
	        				br.close();
	        				fr.close();
 			     			return 0;


		             }
            }
    	}
    	catch(Exception e){
	     	e.printStackTrace();            	
	     	Log.e("panicParser", "1 Exception Exception @@@@@@@@@@@@@@" );
    	}

    	// Reached when input ends before any return above, or after an exception; the holders keep
    	// whatever was stored before that point.
    	return 0;
    }
    
 
    //parse kernel panic file
    public void parseKernelpanicfile(String filePath)
    {
	{
	    FileReader fr;
	    BufferedReader br;
	    int lnCnt = 0;
            String currentLine;
		    	String InclStackAddrprefix = null;
		    	int stack_data_index = 0;

                    try {
			       fr = new FileReader(filePath);
			       br = new BufferedReader(fr);

                        while ((currentLine = br.readLine()) != null) {
		lnCnt++;
		Log.d("panicParser", "line count" + lnCnt);
		Log.d("panicParser", "current line" + currentLine);


		if (lnCnt == 16) {
	            iq_metric_HW08.dwCpsr = Long.valueOf(currentLine.substring(47, 55), 16).longValue() & 0xFFFFFFFF;
			Log.e("panicParser", "iq_metric_HW08.dwCpsr  =" + iq_metric_HW08.dwCpsr);
			Log.e("panicParser", "iq_metric_HW08.dwCpsr  String =" + currentLine.substring(48, 54));
		}

		if (lnCnt == 18) {
	            long address =  Long.valueOf(currentLine.substring(5, 13), 16).longValue() & 0xFFFFFFFF;;
	            iq_metric_HW08.dwR10 = address;
	            address = Long.valueOf(currentLine.substring(20, 28), 16).longValue() & 0xFFFFFFFF;
	            iq_metric_HW08.dwR9 = address;
	            address = Long.valueOf(currentLine.substring(35, 43), 16).longValue() & 0xFFFFFFFF;
	            iq_metric_HW08.dwR8 = address;
		Log.e("panicParser", "iq_metric_HW08.dwR10  =" + iq_metric_HW08.dwR10);
		Log.e("panicParser", "iq_metric_HW08.dwR10  String =" + currentLine.substring(6, 13));
			
		}

		if (lnCnt == 19) {
	            long address =  Long.valueOf(currentLine.substring(5, 13), 16).longValue() & 0xFFFFFFFF;
			iq_metric_HW08.dwR7 = address;
	            address = Long.valueOf(currentLine.substring(20, 28), 16).longValue() & 0xFFFFFFFF;
	            iq_metric_HW08.dwR6 = address;
	            address =  Long.valueOf(currentLine.substring(35, 43), 16).longValue() & 0xFFFFFFFF;
	            iq_metric_HW08.dwR5 = address;
	            address =  Long.valueOf(currentLine.substring(50, 58), 16).longValue() & 0xFFFFFFFF;
	            iq_metric_HW08.dwR4 = address;

		}
		if (lnCnt == 20) {
	            long address =  Long.valueOf(currentLine.substring(5, 13), 16).longValue() & 0xFFFFFFFF;
	            iq_metric_HW08.dwR3 = address;
	            address =  Long.valueOf(currentLine.substring(20, 28), 16).longValue() & 0xFFFFFFFF;
	            iq_metric_HW08.dwR2 = address;
	            address =  Long.valueOf(currentLine.substring(35, 43), 16).longValue() & 0xFFFFFFFF;
	            iq_metric_HW08.dwR1= address;
	            address =  Long.valueOf(currentLine.substring(50, 58), 16).longValue() & 0xFFFFFFFF;
		    iq_metric_HW08.dwR0 = address;
		Log.e("panicParser", "iq_metric_HW08.dwR10  =" + iq_metric_HW08.dwR10);
		Log.e("panicParser", "iq_metric_HW08.dwR9  =" + iq_metric_HW08.dwR9);
		Log.e("panicParser", "iq_metric_HW08.dwR8  =" + iq_metric_HW08.dwR8);
		Log.e("panicParser", "iq_metric_HW08.dwR7  =" + iq_metric_HW08.dwR7);
		Log.e("panicParser", "iq_metric_HW08.dwR6  =" + iq_metric_HW08.dwR6);
		Log.e("panicParser", "iq_metric_HW08.dwR5  =" + iq_metric_HW08.dwR5);
		Log.e("panicParser", "iq_metric_HW08.dwR4  =" + iq_metric_HW08.dwR4);
		Log.e("panicParser", "iq_metric_HW08.dwR3  =" + iq_metric_HW08.dwR3);
		Log.e("panicParser", "iq_metric_HW08.dwR2  =" + iq_metric_HW08.dwR2);
		Log.e("panicParser", "iq_metric_HW08.dwR1  =" + iq_metric_HW08.dwR1);
		Log.e("panicParser", "iq_metric_HW08.dwR0  =" + iq_metric_HW08.dwR0);
		}

		if (lnCnt == 17) {
	            long address =  Long.valueOf(currentLine.substring(5, 13), 16).longValue() & 0xFFFFFFFF;
	            iq_metric_HW09.dwStackPtrAddr = address;
		}

		if (lnCnt == 24) {
	            // The 8 digits at column 24 are the stack limit, and their first four also start
	            // the stack-data address.
	            long address =  Long.valueOf(currentLine.substring(24, 32), 16).longValue() & 0xFFFFFFFF;
	            iq_metric_HW09.dwStackLimitAddr = address;
			InclStackAddrprefix = currentLine.substring(24, 28);
		}
		if (lnCnt == 25) {
			InclStackAddrprefix = InclStackAddrprefix.concat(currentLine.substring(0, 4));
			Log.e("panicParser", "iq_metric_HW09.InclStackAddrprefix  =" + InclStackAddrprefix);
	            long address =  Long.valueOf(InclStackAddrprefix, 16).longValue() & 0xFFFFFFFF;
	            iq_metric_HW09.dwInclStackDataAddr = address;
			Log.e("panicParser", "iq_metric_HW09.dwInclStackDataAddr  =" + iq_metric_HW09.dwInclStackDataAddr);
			Log.e("panicParser", "iq_metric_HW09.dwStackPtrAddr  =" + iq_metric_HW09.dwStackPtrAddr);
		}

		if(lnCnt == 26 || lnCnt == 27 || lnCnt == 28 || lnCnt == 29 ||
		   lnCnt == 30 || lnCnt == 31 || lnCnt == 32 || lnCnt == 33) { 
			    iq_metric_HW09.ucInclStackData[stack_data_index]= Integer.valueOf(currentLine.substring(12, 14), 16) & 0xFF;
			    // The pre-increment inside each log call is what advances stack_data_index;
			    // dropping one of these log lines would make the next store overwrite the previous
			    // slot.
			    Log.d("panicParser", "value of i"+ ++stack_data_index);
		    	    Log.d("panicParser", "string  =  " + currentLine.substring(12, 14));

			    iq_metric_HW09.ucInclStackData[stack_data_index]= Integer.valueOf(currentLine.substring(10, 12), 16) & 0xFF;
			    Log.d("panicParser", "value of i"+ ++stack_data_index);
		    	    Log.d("panicParser", "string  =  " + currentLine.substring(10, 12));

			    iq_metric_HW09.ucInclStackData[stack_data_index]= Integer.valueOf(currentLine.substring(8, 10), 16)& 0xFF;
			    Log.d("panicParser", "value of i"+ ++stack_data_index);
		    	    Log.d("panicParser", "string  =  " + currentLine.substring(8, 10));

			    iq_metric_HW09.ucInclStackData[stack_data_index]= Integer.valueOf(currentLine.substring(6, 8), 16)& 0xFF;
			    Log.d("panicParser", "value of i"+ ++stack_data_index);
		    	    Log.d("panicParser", "string  =  " + currentLine.substring(6, 8));

			    iq_metric_HW09.ucInclStackData[stack_data_index]= Integer.valueOf(currentLine.substring(21, 23), 16)& 0xFF ;
			    Log.d("panicParser", "value of i"+ ++stack_data_index);
		    	            
			    iq_metric_HW09.ucInclStackData[stack_data_index]= Integer.valueOf(currentLine.substring(19, 21), 16) & 0xFF;
			    Log.d("panicParser", "value of i"+ ++stack_data_index);
		     
			    iq_metric_HW09.ucInclStackData[stack_data_index]= Integer.valueOf(currentLine.substring(17, 19), 16) & 0xFF;
			    Log.d("panicParser", "value of i"+ ++stack_data_index);

			    iq_metric_HW09.ucInclStackData[stack_data_index]= Integer.valueOf(currentLine.substring(15, 17), 16) & 0xFF;
 			    Log.d("panicParser", "value of i"+ ++stack_data_index);		
		     
	         
			    iq_metric_HW09.ucInclStackData[stack_data_index]= Integer.valueOf(currentLine.substring(30, 32), 16) & 0xFF ;
			    Log.d("panicParser", "value of i"+ ++stack_data_index);
			    iq_metric_HW09.ucInclStackData[stack_data_index]= Integer.valueOf(currentLine.substring(28, 30), 16) & 0xFF ;
			    Log.d("panicParser", "value of i"+ ++stack_data_index);
			    iq_metric_HW09.ucInclStackData[stack_data_index]= Integer.valueOf(currentLine.substring(26, 28), 16) & 0xFF ;
			    Log.d("panicParser", "value of i"+ ++stack_data_index);
			    iq_metric_HW09.ucInclStackData[stack_data_index]= Integer.valueOf(currentLine.substring(24, 26), 16) & 0xFF ;
			    Log.d("panicParser", "value of i"+ ++stack_data_index);
			 	        
			    iq_metric_HW09.ucInclStackData[stack_data_index]= Integer.valueOf(currentLine.substring(39, 41), 16) & 0xFF ;
			    Log.d("panicParser", "value of i"+ ++stack_data_index);
			    iq_metric_HW09.ucInclStackData[stack_data_index]= Integer.valueOf(currentLine.substring(37, 39), 16) & 0xFF ;
			    Log.d("panicParser", "value of i"+ ++stack_data_index);
			    iq_metric_HW09.ucInclStackData[stack_data_index]= Integer.valueOf(currentLine.substring(35, 37), 16) & 0xFF ;
			    Log.d("panicParser", "value of i"+ ++stack_data_index);
			    iq_metric_HW09.ucInclStackData[stack_data_index]= Integer.valueOf(currentLine.substring(33, 35), 16) & 0xFF ;
			    Log.d("panicParser", "value of i"+ ++stack_data_index);
			 
			    iq_metric_HW09.ucInclStackData[stack_data_index]= Integer.valueOf(currentLine.substring(48, 50), 16) & 0xFF ;
			    Log.d("panicParser", "value of i"+ ++stack_data_index);
			    iq_metric_HW09.ucInclStackData[stack_data_index]= Integer.valueOf(currentLine.substring(46, 48), 16) & 0xFF ;
			    Log.d("panicParser", "value of i"+ ++stack_data_index);
			    iq_metric_HW09.ucInclStackData[stack_data_index]= Integer.valueOf(currentLine.substring(44, 46), 16) & 0xFF ;
			    Log.d("panicParser", "value of i"+ ++stack_data_index);
			    iq_metric_HW09.ucInclStackData[stack_data_index]= Integer.valueOf(currentLine.substring(42, 44), 16) & 0xFF ;
			    Log.d("panicParser", "value of i"+ ++stack_data_index);
			     	        
			    iq_metric_HW09.ucInclStackData[stack_data_index]= Integer.valueOf(currentLine.substring(57, 59), 16) & 0xFF ;
			    Log.d("panicParser", "value of i"+ ++stack_data_index);
			    iq_metric_HW09.ucInclStackData[stack_data_index]= Integer.valueOf(currentLine.substring(55, 57), 16) & 0xFF ;
			    Log.d("panicParser", "value of i"+ ++stack_data_index);
			    iq_metric_HW09.ucInclStackData[stack_data_index]= Integer.valueOf(currentLine.substring(53, 55), 16) & 0xFF ;
			    Log.d("panicParser", "value of i"+ ++stack_data_index);
			    iq_metric_HW09.ucInclStackData[stack_data_index]= Integer.valueOf(currentLine.substring(51, 53), 16) & 0xFF ;
			    Log.d("panicParser", "value of i"+ ++stack_data_index);
			 
			    iq_metric_HW09.ucInclStackData[stack_data_index]= Integer.valueOf(currentLine.substring(66, 68), 16) & 0xFF ;
			    Log.d("panicParser", "value of i"+ ++stack_data_index);
			    iq_metric_HW09.ucInclStackData[stack_data_index]= Integer.valueOf(currentLine.substring(64, 66), 16) & 0xFF ;
			    Log.d("panicParser", "value of i"+ ++stack_data_index);
			    iq_metric_HW09.ucInclStackData[stack_data_index]= Integer.valueOf(currentLine.substring(62, 64), 16) & 0xFF ;
			    Log.d("panicParser", "value of i"+ ++stack_data_index);
			    iq_metric_HW09.ucInclStackData[stack_data_index]= Integer.valueOf(currentLine.substring(60, 62), 16) & 0xFF ;
			    Log.d("panicParser", "value of i"+ ++stack_data_index);
		     
			    iq_metric_HW09.ucInclStackData[stack_data_index]= Integer.valueOf(currentLine.substring(75, 77), 16) & 0xFF ;
			    Log.d("panicParser", "value of i"+ ++stack_data_index);
			    iq_metric_HW09.ucInclStackData[stack_data_index]= Integer.valueOf(currentLine.substring(73, 75), 16) & 0xFF ;
			    Log.d("panicParser", "value of i"+ ++stack_data_index);
			    iq_metric_HW09.ucInclStackData[stack_data_index]= Integer.valueOf(currentLine.substring(71, 73), 16) & 0xFF ;
	    Log.d("panicParser", "value of i"+ ++stack_data_index);
			    iq_metric_HW09.ucInclStackData[stack_data_index]= Integer.valueOf(currentLine.substring(69, 71), 16) & 0xFF ;
	    Log.d("panicParser", "value of i"+ ++stack_data_index);
                            Log.d("panicParser", "value of i"+ stack_data_index);

		     	
		        if(lnCnt==33)
		         {

				for (int index  = 0; index<256; index++)
				{
					Log.d("panicParser", "index"+ index);
					Log.d("panicParser", "iq_metric_HW09.ucInclStackData"+ iq_metric_HW09.ucInclStackData[index]);
				}
				Log.d("panicParser", "line number"+ lnCnt);

			   break;
		         }
				 
	     	 	}
                     }
									
	     	br.close();
	     	fr.close();
        		}

        	catch(Exception e){
	         	    	// The exception is only logged and the method returns normally with the
	         	    	// fields parsed so far, so init still casts and submits them.
	         	    	e.printStackTrace();            	
	         	    	Log.e("panicParser","1 Exception Exception @@@@@@@@@@@@@@" );
        	}

	}
    }
    
    //copy file from source to destination
    public boolean copyFile(File src, File dst) {
		// Copies src to dst in 1 KB chunks, creating dst if it is missing; an existing dst is
		// overwritten from the start. Errors are logged, and false tells the caller that the copy
		// failed.
		Log.e("panicParsing", "Directory: " + " created6");
    	// A failed createNewFile is only logged; opening the output stream below is what decides
    	// whether the copy can go ahead.
    	if(!dst.exists()) {
			try {
				Log.e("panicParsing", "Directory: " + " created3");
	    		dst.createNewFile();
				Log.e("panicParsing", "Directory: " + " created4");
			} catch(Exception e){
	     		e.printStackTrace();
				Log.e("panicParser", "4 Exception Exception @@@@@@@@@@@@@@" );
			}
    	}
	
		try {
		    FileInputStream in = new FileInputStream(src);
		    FileOutputStream out = new FileOutputStream(dst);
		    
		    try {
	        	    byte[] buf = new byte[1024];
	        	    int len;
	        	    // read returns -1 at the end of the stream, which ends the loop; each pass
	        	    // writes only the len bytes actually read.
	        	    while ((len = in.read(buf)) > 0){
	        	    out.write(buf, 0, len);
	        	    }
		    } catch (IOException e){
				e.printStackTrace();
				Log.e("panicParser", "5IOException  @@@@@@@@@@@@@@" );
				return false;
	        	    
		    } finally {
		        	    // Runs after a finished copy and after a read or write error alike; a
		        	    // failure while closing also returns false.
		        	    try{
		        	    	in.close();
		        	    	out.close();
			    } catch(Exception e){
	    			e.printStackTrace();
					Log.e("panicParser", "6 Exception Exception @@@@@@@@@@@@@@" );
					return false;
			    }
			
		    }
		    // Reached only when the copy and both closes finished without an exception.
		    return true;
		} catch (Exception e){
			// Catches failure to open either stream, such as a missing src, and leads to false.
			e.printStackTrace();
				Log.e("panicParser","7Exception Exception @@@@@@@@@@@@@@" );
		}
		return false;
    }

	public void typeCastHW08()
	{
		  // At flag 0 the named fields of iq_metric_HW08 are read, otherwise slots of
		  // register_ship. Each long is cast to int, which keeps its low 32 bits, so 4294967295
		  // (0xffffffff) becomes -1.
		  if(new_panic_parser_enabled == 0  ) {
		hw08.dwR0 = (int)(iq_metric_HW08.dwR0);
		hw08.dwR1 = (int)(iq_metric_HW08.dwR1);
		hw08.dwR2 = (int)(iq_metric_HW08.dwR2);
		hw08.dwR3 = (int)(iq_metric_HW08.dwR3);
		hw08.dwR4 = (int)(iq_metric_HW08.dwR4);
		hw08.dwR5 = (int)(iq_metric_HW08.dwR5);
		hw08.dwR6 = (int)(iq_metric_HW08.dwR6);
		hw08.dwR7 = (int)(iq_metric_HW08.dwR7);
		hw08.dwR8 = (int)(iq_metric_HW08.dwR8);
		hw08.dwR9 = (int)(iq_metric_HW08.dwR9);
		hw08.dwR10 = (int)(iq_metric_HW08.dwR10);
		hw08.dwR11 = (int)(iq_metric_HW08.dwR11);
		hw08.dwR12 = (int)(iq_metric_HW08.dwR12);
		hw08.dwR13 = (int)(iq_metric_HW08.dwR13);
		hw08.dwR14 = (int)(iq_metric_HW08.dwR14);
		hw08.dwR15 = (int)(iq_metric_HW08.dwR15);
		hw08.dwR8Fiq = (int)(iq_metric_HW08.dwR8Fiq);
		hw08.dwR9Fiq = (int)(iq_metric_HW08.dwR9Fiq);
		hw08.dwR10Fiq = (int)(iq_metric_HW08.dwR10Fiq);
		hw08.dwR11Fiq = (int)(iq_metric_HW08.dwR11Fiq);
		hw08.dwR12Fiq = (int)(iq_metric_HW08.dwR12Fiq);
		hw08.dwR13Fiq = (int)(iq_metric_HW08.dwR13Fiq);
		hw08.dwR14Fiq = (int)(iq_metric_HW08.dwR14Fiq);
		hw08.dwSpsrFiq = (int)(iq_metric_HW08.dwSpsrFiq);
		hw08.dwR13Svc = (int)(iq_metric_HW08.dwR13Svc);
		hw08.dwR14Svc = (int)(iq_metric_HW08.dwR14Svc);
		hw08.dwSpsrSvc = (int)(iq_metric_HW08.dwSpsrSvc);
		hw08.dwR13Abt = (int)(iq_metric_HW08.dwR13Abt);
		hw08.dwR14Abt = (int)(iq_metric_HW08.dwR14Abt);
		hw08.dwSpsrAbt = (int)(iq_metric_HW08.dwSpsrAbt);
		hw08.dwR13Irq = (int)(iq_metric_HW08.dwR13Irq);
		hw08.dwR14Irq = (int)(iq_metric_HW08.dwR14Irq);
		hw08.dwSpsrIrq = (int)(iq_metric_HW08.dwSpsrIrq);
		hw08.dwR13Und = (int)(iq_metric_HW08.dwR13Und);
		hw08.dwR14Und = (int)(iq_metric_HW08.dwR14Und);
		hw08.dwSpsrUnd = (int)(iq_metric_HW08.dwSpsrUnd);
		hw08.dwCpsr = (int)(iq_metric_HW08.dwCpsr);
		} else {
			// Slot numbers follow the order of colon lines in the Registers section: 0 to 12 are
			// R0 to R12, 13 to 15 the Svc R13, R14 and SPSR, 16 is R13, 17 CPSR, 18 R15, 19 R14,
			// 20 to 27 the Fiq set, 28 to 30 Irq, 34 to 36 Abt and 37 to 39 Und. Slots 31 to 33
			// and 40 are not read.
			hw08.dwR0 = (int)(register_ship[0]);
			hw08.dwR1 = (int)(register_ship[1]);
			hw08.dwR2 = (int)(register_ship[2]);
			hw08.dwR3 = (int)(register_ship[3]);
			hw08.dwR4 = (int)(register_ship[4]);
			hw08.dwR5 = (int)(register_ship[5]);
			hw08.dwR6 = (int)(register_ship[6]);
			hw08.dwR7 = (int)(register_ship[7]);
			hw08.dwR8 = (int)(register_ship[8]);
			hw08.dwR9 = (int)(register_ship[9]);
			hw08.dwR10 = (int)(register_ship[10]);
			hw08.dwR11 = (int)(register_ship[11]);
			hw08.dwR12 = (int)(register_ship[12]);
			hw08.dwR13 = (int)(register_ship[16]);
			hw08.dwR14 = (int)(register_ship[19]);
			hw08.dwR15 = (int)(register_ship[18]);
			hw08.dwR8Fiq = (int)(register_ship[20]);
			hw08.dwR9Fiq = (int)(register_ship[21]);
			hw08.dwR10Fiq = (int)(register_ship[22]);
			hw08.dwR11Fiq = (int)(register_ship[23]);
			hw08.dwR12Fiq = (int)(register_ship[24]);
			hw08.dwR13Fiq = (int)(register_ship[25]);
			hw08.dwR14Fiq = (int)(register_ship[26]);
			hw08.dwSpsrFiq = (int)(register_ship[27]);
			hw08.dwR13Svc = (int)(register_ship[13]);
			hw08.dwR14Svc = (int)(register_ship[14]);
			hw08.dwSpsrSvc = (int)(register_ship[15]);
			hw08.dwR13Abt = (int)(register_ship[34]);
			hw08.dwR14Abt = (int)(register_ship[35]);
			hw08.dwSpsrAbt = (int)(register_ship[36]);
			hw08.dwR13Irq = (int)(register_ship[28]);
			hw08.dwR14Irq = (int)(register_ship[29]);
			hw08.dwSpsrIrq = (int)(register_ship[30]);
			hw08.dwR13Und = (int)(register_ship[37]);
			hw08.dwR14Und = (int)(register_ship[38]);
			hw08.dwSpsrUnd = (int)(register_ship[39]);
			hw08.dwCpsr = (int)(register_ship[17]);



		}
			Log.e("panicParser", "hw08.dwR10  =" + hw08.dwR10);
			Log.e("panicParser", "hw08.dwR9  =" + hw08.dwR9);
			Log.e("panicParser", "hw08.dwR8  =" + hw08.dwR8);
			Log.e("panicParser", "hw08.dwR7  =" + hw08.dwR7);
			Log.e("panicParser", "hw08.dwR6  =" + hw08.dwR6);
			Log.e("panicParser", "hw08.dwR5  =" + hw08.dwR5);
			Log.e("panicParser", "hw08.dwR4  =" + hw08.dwR4);
			Log.e("panicParser", "hw08.dwR3  =" + hw08.dwR3);
			Log.e("panicParser", "hw08.dwR2  =" + hw08.dwR2);
			Log.e("panicParser", "hw08.dwR1  =" + hw08.dwR1);
			Log.e("panicParser", "hw08.dwR0  =" + hw08.dwR0);
    }
    
    public void typeCastHW09()
    {
    	
    	 // Each address field is cast to int, which keeps its low 32 bits as typeCastHW08 does:
    	 // 0xc0123456 becomes -1072548778.
    	 hw09.dwTaskControlBlockAddr = (int)(iq_metric_HW09.dwTaskControlBlockAddr);
    	 hw09.dwStackPtrAddr = (int)(iq_metric_HW09.dwStackPtrAddr);
    	 hw09.dwStackLimitAddr = (int)(iq_metric_HW09.dwStackLimitAddr);
    	 hw09.dwCurrSignals = (int)(iq_metric_HW09.dwCurrSignals);
    	 hw09.dwWaitSignals = (int)(iq_metric_HW09.dwWaitSignals);
    	 
    	 // A fresh array filled element by element on each call, so hw09 does not share the
    	 // holder's array and a later parse cannot change what was submitted.
    	 hw09.ucTaskName = new byte[4]; 
    	 for(int i =0; i<4; i++){
		 Log.e("panicParser", "hw09.ucTaskName index ["+i+"]");
    		 hw09.ucTaskName[i] = iq_metric_HW09.ucTaskName[i];
		 Log.e("panicParser", "hw09.ucTaskName char ["+ iq_metric_HW09.ucTaskName[i]+"]");
	}
    	 
    	 hw09.dwInclStackDataAddr = (int)(iq_metric_HW09.dwInclStackDataAddr);
    	 
    	 // 513 bytes with only indexes 0 to 511 copied, so the last byte stays 0. The byte cast
    	 // keeps the low 8 bits: a stack byte of 255 becomes -1, while a character code such as 97
    	 // stays 97.
    	 hw09.ucInclStackData = new byte[513]; 
    	 for(int i =0; i<512; i++){
    		 hw09.ucInclStackData[i] = (byte)iq_metric_HW09.ucInclStackData[i];
	}
	Log.e("panicParser", "hw09.dwTaskControlBlockAddr  =" + hw09.dwTaskControlBlockAddr);
	Log.e("panicParser", "hw09.dwStackPtrAddr  =" + hw09.dwStackPtrAddr);
	Log.e("panicParser", "hw09.dwStackLimitAddr  =" + hw09.dwStackLimitAddr);
	Log.e("panicParser", "hw09.dwCurrSignals  =" + hw09.dwCurrSignals);
	Log.e("panicParser", "hw09.dwWaitSignals  =" + hw09.dwWaitSignals);
    }
}
