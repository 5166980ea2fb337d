package com.ps.consul.eclipse.core.project;

/**
 * Supplies the input and output paths and the directory options for a run. Each confirm flag
 * refers to its matching clear or create option.
 */
public interface IConfigIOProvider {
	public String getInputPath();
	public String getOutputPath();
	
	/**
	 * should the output (destination) directory be cleared of old contents (based on affected models selection)
	 */
	public boolean getClearDirectory();
	
	/**
	 * should we seek confirmation for the clearing of the directory?
	 */
	public boolean getConfirmClearDirectory();
	
	/**
	 * If there is no output directory, should one be created (to run against output location)?
	 */
	public boolean getCreateDirectory();
	
	/**
	 * should we seek confirmation for creating an output directory?
	 */
	public boolean getConfirmCreateDirectory();
	
	/**
	 * should the modified time stamps of files in the destination directory
	 * be set to those of the siblings (source directory)
	 */
	public boolean getRecoverTimeStamps();
}
