/*
 * Defines the integer error codes exchanged with the VariantStudio server as interface constants,
 * which Java makes implicitly public, static and final. The codes are grouped by subsystem into
 * hexadecimal blocks, most of them running from 0x11000 up to 0x12001, with a separate block from
 * 0x05000 to 0x05200 for the OSAL core. These are compile-time constants, so their values are
 * copied into the classes that use them, and a changed value only takes effect after those classes
 * are recompiled. Several names share a value, so a receiver cannot tell them apart by the code
 * alone.
 */
package com.ps.consul.eclipse.core;

/**
 * 
 * This class contains all error types of the VariantStudio server as constants.
 *
 */
public interface IServerErrorTypes
{
	/**
	 * This is the lowest code of the main server block: 0x11000 is 69632 in decimal, while the
	 * OSAL codes further down start at 0x05000 (20480), so a range test starting at FIRST_ERROR
	 * does not include them.
	 */
	static final int FIRST_ERROR									= 0x11000;
	
  //General 
	static final int INVALID_REQUEST							= 0x11050;
	
	//Modeling Core
	static final int NO_MODELING_CORE							= 0x11060;
	
	//Evaluation Core
	static final int NO_EVALUATION_CORE						= 0x11061;
	
	//Transformation Core
	static final int NO_TRANSFORMATION_CORE					= 0x11062;

	//Session errors
	static final int NO_SESSION_ID								= 0x11100;
	static final int INVALID_SESSION_ID						= 0x11101;
	static final int NO_SESSION_OBJECT						= 0x11102;
	static final int INVALID_SESSION_OBJECT				= 0x11103;
	static final int NO_SESSION_PROPERTY					= 0x11104;
	static final int INVALID_SESSION_PROPERTY			= 0x11105;
	static final int NO_ACCESSABLE_SESSION_PROPERTY = 0x11106;
	
	//Model errors
	static final int NO_MODEL											= 0x11120;
	static final int INVALID_MODEL								= 0x11121;
	static final int INVALID_MODEL_STATE					= 0x11122;
	static final int INVALID_MODEL_TYPE						= 0x11123;
	static final int INVALID_MODEL_URL						= 0x11124;
	static final int FOUND_MODEL_TWICE						= 0x11125;
	static final int INVALID_CHANGE_TICKET				= 0x11126;
	static final int MISSING_CHANGE_TICKET				= 0x11127;
	static final int MODEL_RESERVED								= 0x11128;
	static final int MODEL_IN_USE									= 0x11129;
	/**
	 * The literals are hexadecimal, so 0x11130 is seven more than 0x11129, not the next integer;
	 * the values 0x1112A to 0x1112F lie between them.
	 */
	static final int TOO_MUCH_MODELS							= 0x11130;
	static final int TOO_MUCH_ELEMENTS						= 0x11131;
	
	//Login/authentication
	static final int MISSING_AUTHENTICATION				= 0x11150;
	static final int INVALID_AUTHENTICATION_TYPE	= 0x11151;
	static final int FAILED_AUTHENTICATION				= 0x11152;
	/**
	 * INVALID_UPDATE_MODE sits with the login codes in the source but opens its own 0x11160 range,
	 * which is 14 above FAILED_AUTHENTICATION at 0x11152.
	 */
	static final int INVALID_UPDATE_MODE					= 0x11160;
	
	//Up call errors
  //An invalid up call response uses the same value as a missing up call
	static final int NO_CLIENT_UPCALL_AVAILABLE		= 0x11170;
	static final int INVALID_CLIENT_UPCALL_RESPONSE	= 0x11170;
	
  //Command and complex update errors
	static final int NO_COMMAND									= 0x11200;
	static final int MISSING_COMMAND_ATTRIBUTE		= 0x11201;
	static final int INVALID_COMMAND_ATTRIBUTE		= 0x11202;
	/**
	 * The target-path, paste, move and cut codes form a separate 0x11240 sub-range inside the
	 * command group, and INVALID_NAMESPACE starts another one at 0x11250.
	 */
	static final int INVALID_TARGET_PATH					= 0x11240;
	static final int FAILED_PASTE_ROOT						= 0x11241;
	static final int NO_PASTE_ELEMENT							= 0x11242;
	static final int PASTE_CUT_AND_COPY						= 0x11243;
	static final int FAILED_MOVE_ROOT							= 0x11244;
	static final int FAILED_CUT_ROOT							= 0x11245;
	static final int INVALID_NAMESPACE						= 0x11250;
	
	//Modeling core errors
	static final int INTERNAL_MODELING_ERROR			= 0x11260;
	
	//Evaluation Core errors
	static final int INTERNAL_AUTORESOLVER_ERROR	= 0x11300;
	static final int PROLOG_ERROR									= 0x11301;
	static final int INVALID_PROLOG_OUTPUT				= 0x11302;
	static final int MISSING_EVALUATION_INPUT			= 0x11303;
	static final int BDD_MEMORY_LIMIT_EXCEEDED		= 0x11304;
	
	//Transformation Core errors
	static final int MISSING_TRANSFORMATION_MODULE		= 0x11350;
	static final int INVALID_TRANSFORMATION_MODULE		= 0x11351;
	static final int FAILED_TRANSFORMATION						= 0x11352;
	static final int CANCELED_TRANSFORMATION					= 0x11353;
	
	//VDM errors
	static final int NO_UNIQUE_NAME										= 0x11400;
	static final int NO_OCL_NAME											= 0x11401;
	static final int ONLY_ONE_SESSION_ALLOWED					= 0x11402;
	static final int NO_UNIQUE_ID											= 0x11403;
	static final int TO_MANY_SESSIONS									= 0x11404;
	static final int UNKNOWN_PROFILE									= 0x11405;
	
	//File errors
	static final int NO_FILE													= 0x11500;
	static final int FAILED_OPEN_FILE									= 0x11501;
	static final int FAILED_CREATE_FILE								= 0x11502;
	static final int NO_DIRECTORY											= 0x11503;
	static final int FAILED_CHANGE_DIRECTORY					= 0x11504;
	static final int DIRECTORY_EXISTS									= 0x11505;
	static final int CANNOT_CLEANUP_DIRECTORY					= 0x11506;
	/**
	 * INVALID_TRANSFORM_MODULE (0x11507) is a file-group code distinct from
	 * INVALID_TRANSFORMATION_MODULE (0x11351) in the transformation group; code that tests for one
	 * does not match the other.
	 */
	static final int INVALID_TRANSFORM_MODULE					= 0x11507;
	
	//Type errors
	static final int TYPE_ERROR												= 0x11550;
	static final int TYPE_MODEL_EXT_POINT							= 0x11551;
	static final int TYPE_MODEL_INVALID								= 0x11552;
	
	//Project Management
	static final int NO_PROJECT_MANAGEMENT						= 0x11600;
	static final int NO_USER_MANAGEMENT								= 0x11601;
	static final int NO_PROJECT												= 0x11620;
	static final int INVALID_ADMIN_PROJECT_OPERATION	= 0x11621;
	static final int PROJECT_IN_USE										= 0x11622;
	static final int FOUND_REVISION_TWICE							= 0x11630;
	static final int INVALID_VERSION_HIRARCHY					= 0x11631;
	static final int NO_REVISION_DELETION							= 0x11632;
	
  // Modifyable subset of VariantStudioXML documents.
  static final int NO_HEAD                  = 0x11700;
  /**
   * The element codes here come in NO_/MISSING_ pairs with consecutive values, the first pair
   * being NO_HEAD at 0x11700 and MISSING_HEAD at 0x11701.
   */
  static final int MISSING_HEAD             = 0x11701;
  static final int NO_RESTSET               = 0x11702;
  static final int MISSING_RESTSET          = 0x11703;
  static final int NO_RESTRICTION           = 0x11704;
  static final int MISSING_RESTRICTION      = 0x11705;
  static final int NO_ELEMENT               = 0x11706;
  static final int MISSING_ELEMENT          = 0x11707;
  static final int NO_VNAME                 = 0x11708;
  static final int MISSING_VNAME            = 0x11709;
  
  static final int NO_RELATIONS             = 0x11710;
  static final int MISSING_RELATIONS        = 0x11711;
  static final int NO_RELATION              = 0x11712;
  static final int MISSING_RELATION         = 0x11713;
  static final int NO_TARGET                = 0x11714;
  static final int MISSING_TARGET           = 0x11715;
  static final int NO_PROPERTY              = 0x11716;
  static final int MISSING_PROPERTY         = 0x11717;
  static final int NO_VALUE                 = 0x11718;
  static final int MISSING_VALUE            = 0x11719;
  /**
   * NO_CONSTANT and MISSING_CONSTANT reuse the values 0x11718 and 0x11719 of NO_VALUE and
   * MISSING_VALUE, as do NO_CALCULATE and MISSING_CALCULATE below, so a code of 0x11718 equals all
   * three NO_ names and a switch can list only one of them as a case label.
   */
  static final int NO_CONSTANT              = 0x11718;
  static final int MISSING_CONSTANT         = 0x11719;
  static final int NO_CALCULATE             = 0x11718;
  static final int MISSING_CALCULATE        = 0x11719;
  static final int NO_SCRIPT                = 0x11724;
  static final int MISSING_SCRIPT           = 0x11725;
  
 
  /**
   * From NO_DESC on the pairing flips: NO_DESC takes the odd value 0x11729 and MISSING_DESC takes
   * 0x11730, which in hex is seven above it.
   */
  static final int NO_DESC                  = 0x11729;
  static final int MISSING_DESC             = 0x11730;
  
  static final int NO_MIMEDESC            = 0x11731;
  static final int MISSING_MIMEDESC       = 0x11732;
  
  static final int INVALID_MEMBER_TYPE         = 0x11750;
  
	//VDM inheritance
  static final int VDM_INHERITANCE_CYCLE      = 0x11800;
  static final int CONFLICTING_SELECTION      = 0x11801;
  static final int NO_VDM_INHERITANCE         = 0x11802;
  static final int NO_MULTIPLE_VDM_INHERITANCE = 0x11803;
  
  //License errors
  static final int INVALID_LICENCE              = 0x11990;
  static final int LICENCE_EXPIRED              = 0x11991;
  static final int LOGON_FAILED                 = 0x11992;
  static final int UNKNOWN_USER                 = 0x11993;
  
  //Permission set errors
  static final int ACCESS_DENIED                = 0x12000;
  /**
   * ACCESS_DENIED at 0x12000 and INVALID_PERMISSION_SET at 0x12001 are the highest codes in this
   * interface.
   */
  static final int INVALID_PERMISSION_SET       = 0x12001;
  
	//OSAL Core errors
	static final int GET_FILE_STATUS							= 0x05000;
	/**
	 * The OSAL codes follow their own numbering below FIRST_ERROR: file operations from 0x05000,
	 * directories from 0x05100, path queries from 0x05150 and symbolic links at 0x05200.
	 */
	static final int COPY_FILE										= 0x05001;
	static final int FILE_NOT_EXIST								= 0x05002;
	static final int FILE_NOT_DIR									= 0x05003;
	static final int NOT_FILE											= 0x05004;
	static final int READ_FILE										= 0x05005;
	static final int WRITE_FILE										= 0x05006;
	static final int FILE_CHANGE_MODE							= 0x05007;
	static final int FILE_UPDATE_TIME							= 0x05008;
	static final int UNLINK_FILE									= 0x05009;
	
	/**
	 * RENAME_FILE at 0x05010 is seven above UNLINK_FILE at 0x05009 because the literals are
	 * hexadecimal.
	 */
	static final int RENAME_FILE									= 0x05010;
	
	static final int NOT_DIR											= 0x05100;
	static final int DIR_NOT_FILE									= 0x05101;
	static final int CREATE_DIR										= 0x05102;
	static final int OPEN_DIR											= 0x05103;
	static final int CHANGE_DIR										= 0x05104;
	
	static final int GET_FULL_PATH								= 0x05150;
	static final int GET_CWD											= 0x05151;
	static final int GET_SHORT_PATH								= 0x05152;

	static final int SYM_LINK											= 0x05200;
}
