/*
 * Defines integer error codes in hexadecimal ranges: 0x100 general, 0x1000 model, 0x1050 session,
 * 0x1100 core, and 0x1200 updater, then single codes from 0x1300 to 0x1600.
 */
package com.ps.consul.eclipse.core;

public interface ICoreErrorTypes extends IServerErrorTypes
{
   /**
    * CoreResultListener uses this code when a fault has no code attribute. A fault whose decimal
    * code is 256 lands on the same value.
    */
   int UNKNOWN_ERROR = 0x100;
   int USER_ABORT = 0x101;
   int OUT_OF_MEMORY = 0x102;
   int INVALID_ARGUMENT = 0x103;
   int SOAP_FAULT_COMMON = 0x104;
   int UNSUPPORTED_OPERATION = 0x105;
   int INVALID_PATH = 0x106;

   /**
    * 0x1000 is 4096 in decimal, the form a fault's code attribute would carry.
    */
   int MODEL_WRONG_TYPE = 0x1000;
   int MODEL_STATE_ERROR = 0x1001;
   int MODEL_NOT_FOUND = 0x1002;
   int MODEL_UPDATE_VETOED = 0x1003;

   int NO_SESSION_ID = 0x1050;
   int AUTHENTICATION_FAILED = 0x1051;
   int OPEN_SESSION_FAILED = 0x1052;
   
   // ========= Core defines ==========
   int CORE_ABORTED = 0x1100;
   int CORE_LOCATION_MISSED = 0x1101;
   int CORE_NO_INFOS = 0x1102;
   int CORE_SERVER_START_FAILED = 0x1103;
   int CORE_SERVER_INVALID_URL = 0x1104;
   int CORE_CRASHED = 0x1105;
   int CORE_CLIENT_INCOMPATIBILITY = 0x1106;
   int CORE_INVALID_RESPONSE = 0x1107;   
   
   // ========= Updater defines ==========
   int UPDATER_ABORTED = 0x1200;
   int UPDATER_LOCATION_MISSED = 0x1201;
   int UPDATER_NO_INFOS = 0x1202;
   int NO_SYNCHRONOUS_UPDATE = 0x1203;
   int NO_ASYNCHRONOUS_UPDATE = 0x1204;
   int UPDATER_CRASHED = 0x1205;   
   
   int NO_SERVER_REQUEST_HANDLER = 0x1301;
   
   int INVALID_TYPE_MODEL = 0x1401;   

   int NO_TRANSFORMATION_CORE = 0x1501;
   int NO_EVALUATION_CORE = 0x1502;
   int NO_MODELING_CORE = 0x1503;
   
   int ERROR_OPEN_CONFIGSPACE = 0x1601;
}
