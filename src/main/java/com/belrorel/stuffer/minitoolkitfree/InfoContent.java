/*
 * Builds the device info tab: a text block of build properties and CPU details, followed by a
 * usage panel for RAM, one for internal storage and one for each distinct external volume. RAM
 * figures come from /proc/meminfo, CPU data from /proc/cpuinfo and a cpufreq sysfs file, and
 * storage figures from StatFs on the data directory and on candidate external paths. Each panel is
 * a MemDisplayContent view appended to the info_ram_info layout. An external volume is left out
 * when its total-and-free key matches one already shown.
 */
package com.belrorel.stuffer.minitoolkitfree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

public class InfoContent extends BaseContent {
	
	private static InfoContent instance = new InfoContent();
	
	public static InfoContent getInstance(Activity activity) {
		setActivity(activity);
		return instance;
	}
	
	@Override
	protected void setup() {
		setContentView(R.layout.layout_info, R.id.info_base);
		TextView title = activity.findViewById(R.id.main_title);
		title.setText(R.string.info_title);
		TextView infoText = (TextView)findViewById(R.id.info_text);
		infoText.setText(getInfo());
		
		String memInfo = read("/proc/meminfo"); //$NON-NLS-1$
		// meminfo values are in kB, so both are scaled to bytes. A missing line gives -1, which
		// becomes -1024, fails the check below and skips the RAM panel.
		long totalMem = getTotalMemory(memInfo) * 1024L;
		long freeMem = getFreeMemory(memInfo) * 1024L;
		
		if(totalMem > 0L && freeMem > 0L) {
			addMemoryInfo(freeMem, totalMem, "RAM");
		}
		
		// Keys of the volumes already shown. It starts with internal storage, so an external path
		// that reports the same filesystem is not listed again.
		List<String> addedMems = new ArrayList<String>();
		
		StatFs intStat = new StatFs(Environment.getDataDirectory().getPath());
		long intBlockSize = intStat.getBlockSize();
		long intAvailableBlocks = intStat.getAvailableBlocks();
		long intTotalBlocks = intStat.getBlockCount();
		
		// Block counts and sizes are held as long before multiplying, so large volumes don't
		// overflow int.
		long intTotalMem = intTotalBlocks * intBlockSize;
		long intFreeMem = intAvailableBlocks * intBlockSize;
		addMemoryInfo(intFreeMem, intTotalMem, "Internal Storage"); //$NON-NLS-1$
		// The key is total bytes plus free bytes with the last three digits dropped. For example,
		// 8000000000 and 3456789012 give "8000000000,3456789". An external volume with the same
		// key is taken as this one and not listed. Free values of four digits or fewer are kept whole,
		// as for an external volume.
		String intFree = Long.toString(intFreeMem);
		addedMems.add(intTotalMem+","+(intFree.length() > 4 ? intFree.substring(0, intFree.length()-3) : intFree)); //$NON-NLS-1$
		
		Set<String> externalPaths = getExternalStoragePaths();
		int externalIndex = 0;
		for(String externalPath : externalPaths) {
			StatFs extStat = new StatFs(externalPath);
			long extBlockSize = extStat.getBlockSize();
			long extAvailableBlocks = extStat.getAvailableBlocks();
			long extTotalBlocks = extStat.getBlockCount();

			long extTotalMem = extTotalBlocks * extBlockSize;
			// A volume reporting zero total bytes gets neither a panel nor a key.
			if(extTotalMem != 0L) {
				long extFreeMem = extAvailableBlocks * extBlockSize;
				String addedMem;
				// Builds the same key as internal storage: the total, then the free bytes without
				// their last three digits.
				if(Long.toString(extFreeMem).length() > 4) {
					addedMem = extTotalMem+","+(Long.toString(extFreeMem).substring(0, Long.toString(extFreeMem).length()-3)); //$NON-NLS-1$
				} else {
					addedMem = extTotalMem+","+(Long.toString(extFreeMem)); //$NON-NLS-1$
				}
				if(!addedMems.contains(addedMem)) {
					// The counter rises only when a panel is shown, so labels stay consecutive:
					// External Storage 1, 2 and so on.
					++externalIndex;
					addMemoryInfo(extFreeMem, extTotalMem, "External Storage "+externalIndex); //$NON-NLS-1$
					addedMems.add(addedMem);
				}
			}
		}
	}
	
	/**
	 * Each call appends one more panel to the same container; free, total and title are set before
	 * getContent is asked for the view.
	 */
	private void addMemoryInfo(long freeMem, long totalMem, String title) {
		LinearLayout memDispView = (LinearLayout)findViewById(R.id.info_ram_info);
		
		MemDisplayContent memDisplay = MemDisplayContent.getInstance(activity); 
		memDisplay.setFreeMem(freeMem);
		memDisplay.setTotalMem(totalMem);
		memDisplay.setTitle(title);
		
		View childView = memDisplay.getContent();
		memDispView.addView(childView);
	}
	
	@SuppressLint("NewApi")
	private String getInfo() {
		StringBuffer sb = new StringBuffer();
		sb.append("Brand : ").append(Build.BRAND).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("Manufacturer : ").append(Build.MANUFACTURER).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("Model : ").append(Build.MODEL).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("Board: ").append(Build.BOARD).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("CPU ABI Type : ").append(Build.CPU_ABI).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("Hardware : ").append(Build.HARDWARE).append("\n\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("Processor Details :\n"); //$NON-NLS-1$
		try {
			// cpuinfo_max_freq is in kHz and is divided by 1000 per step. For example, 1512000
			// gives 1512 MHz, which is above 900, so it shows 1.512 GHz. An empty file throws
			// NumberFormatException, and the frequency line is left out.
			long speedLong = Long.parseLong(read("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq").trim()); //$NON-NLS-1$
			float speed = speedLong / 1000f;
			if(speed > 900.0f) {
				speed = speed / 1000f;
				sb.append("Frequency : ").append(Float.toString(speed)+" GHz").append("\n\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			} else {
				sb.append("Frequency : ").append(Float.toString(speed)+" MHz").append("\n\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}catch(NumberFormatException e) { }
		// Read once and parsed twice, for the core count and the architecture.
		String cpuInfo = read("/proc/cpuinfo"); //$NON-NLS-1$
		sb.append("No of Cores : ").append(getNoOfCores(cpuInfo)); //$NON-NLS-1$
		sb.append("\n\nProcssor Architecture :\n").append(getArchitecture(cpuInfo)); //$NON-NLS-1$
		return sb.toString();
	}
	
	private long getFreeMemory(String memInfo){
		StringTokenizer st = new StringTokenizer(memInfo, "\n"); //$NON-NLS-1$
		while(st.hasMoreElements()) {
			String line = st.nextElement().toString();
			if(line.trim().startsWith("MemFree:")) { //$NON-NLS-1$
				// Drops the 8-character label and the last two characters, e.g. "MemFree:   123456
				// kB" gives 123456. A line in another shape throws NumberFormatException, which is
				// not caught here.
				return Long.parseLong(line.substring(8, line.length() - 2).trim());
			}
		}
		return -1L;
	}
	
	private long getTotalMemory(String memInfo){
		StringTokenizer st = new StringTokenizer(memInfo, "\n"); //$NON-NLS-1$
		while(st.hasMoreElements()) {
			String line = st.nextElement().toString();
			if(line.trim().startsWith("MemTotal:")) { //$NON-NLS-1$
				// Same parsing as getFreeMemory, with a 9-character label: "MemTotal:  2048000 kB"
				// gives 2048000.
				return Long.parseLong(line.substring(9, line.length() - 2).trim());
			}
		}
		return -1L;
	}
	
	/**
	 * Counts lines that start exactly with BogoMIPS, so case and leading spaces matter; a file
	 * without such lines gives 0.
	 */
	private int getNoOfCores(String cpuInfo) {
		StringTokenizer st = new StringTokenizer(cpuInfo, "\n"); //$NON-NLS-1$
		int count = 0;
		while(st.hasMoreElements()) {
			String line = st.nextElement().toString();
			if(line.startsWith("BogoMIPS")) { //$NON-NLS-1$
				count++;
			}
		}
		return count;
	}
	
	private String getArchitecture(String cpuInfo) {
		StringTokenizer st = new StringTokenizer(cpuInfo, "\n"); //$NON-NLS-1$
		while(st.hasMoreElements()) {
			String line = st.nextElement().toString();
			if(line.trim().startsWith("Processor")) { //$NON-NLS-1$
				// Text after the first colon of the first line whose trimmed form starts with
				// Processor. The null return is appended by StringBuffer as the word "null".
				return line.substring(line.indexOf(":") + 1).trim(); //$NON-NLS-1$
			}
		}
		return null;
	}
	
	/**
	 * Returns the file's lines, each ending with a newline, or an empty string if the file is
	 * missing. An IOException stops reading and keeps what was read so far.
	 */
	private String read(String fileName) {
		StringBuffer sb = new StringBuffer();
		if (new File(fileName).exists()) {
			try {
				BufferedReader br = new BufferedReader(new FileReader(new File(fileName)));
				String aLine;
				while ((aLine = br.readLine()) != null) {
					sb.append(aLine + "\n"); //$NON-NLS-1$
				}
				br.close();
			} catch (IOException e) {
			}
		}
		return sb.toString();
	}
	
	/**
	 * Collects candidate external paths: any entry one level inside a directory under the data
	 * directory's parent whose path contains lost.dir (in any case) or DCIM (exact case). The
	 * entry's own path is added, and StatFs resolves it to its filesystem. The HashSet drops
	 * duplicate strings.
	 */
	private static Set<String> getExternalStoragePaths() {
		Set<String> storagePaths = new HashSet<String>();
		File root = new File(Environment.getDataDirectory().getParent());
	    File[] files = root.listFiles();
	    for (File file : files) {
	    	if (file.isDirectory()) {
	    		File[] subFiles = file.listFiles();
	    		if(subFiles != null) {
	    			for(File inFile : subFiles) {
	    				if(inFile.getAbsolutePath().toLowerCase(Locale.ENGLISH).contains("lost.dir") || //$NON-NLS-1$
	    						inFile.getAbsolutePath().contains("DCIM")) { //$NON-NLS-1$
	    					storagePaths.add(inFile.getAbsolutePath());
	    				}
	    			}
	    		}
	    	}
	    }
	    // These are literal names such as "DIRECTORY_MUSIC", not the Environment constants, so
	    // each resolves to a folder of that name under primary external storage. All eight parents
	    // are therefore that same root, kept once by the set.
	    storagePaths.add(Environment.getExternalStoragePublicDirectory("DIRECTORY_MUSIC").getParent()); //$NON-NLS-1$
	    storagePaths.add(Environment.getExternalStoragePublicDirectory("DIRECTORY_RINGTONES").getParent()); //$NON-NLS-1$
	    storagePaths.add(Environment.getExternalStoragePublicDirectory("DIRECTORY_ALARMS").getParent()); //$NON-NLS-1$
	    storagePaths.add(Environment.getExternalStoragePublicDirectory("DIRECTORY_NOTIFICATIONS").getParent()); //$NON-NLS-1$
	    storagePaths.add(Environment.getExternalStoragePublicDirectory("DIRECTORY_PICTURES").getParent()); //$NON-NLS-1$
	    storagePaths.add(Environment.getExternalStoragePublicDirectory("DIRECTORY_MOVIES").getParent()); //$NON-NLS-1$
	    storagePaths.add(Environment.getExternalStoragePublicDirectory("DIRECTORY_DOWNLOADS").getParent()); //$NON-NLS-1$
	    storagePaths.add(Environment.getExternalStoragePublicDirectory("DIRECTORY_DCIM").getParent()); //$NON-NLS-1$
	    // Removes only an exact match of the data directory path; other paths on the same
	    // filesystem are caught by the key check in setup.
	    storagePaths.remove(Environment.getDataDirectory().getPath());
	    return storagePaths;
	}
}
