/*
 * Abstract base with one save method for each of six sample kinds; each takes a list and does
 * nothing, so a subclass overrides only the kinds it stores and any method can be called on any
 * subclass.
 */
package com.renrador.db;

import com.renrador.scada.AISampleData;
import com.renrador.scada.AMSampleData;
import com.renrador.scada.AOSampleData;
import com.renrador.scada.DISampleData;
import com.renrador.scada.DMSampleData;
import com.renrador.scada.DOSampleData;

import java.util.ArrayList;

public abstract class DataSaver {
	public void saveAIDatas(ArrayList<AISampleData> inData) {}
	public void saveDIDatas(ArrayList<DISampleData> inData) { }
	public void saveAODatas(ArrayList<AOSampleData> inData) { }
	public void saveDODatas(ArrayList<DOSampleData> inData) { 	}
	public void saveDMDatas(ArrayList<DMSampleData> inData) { }
	public void saveAMDatas(ArrayList<AMSampleData> inData) { }
}
