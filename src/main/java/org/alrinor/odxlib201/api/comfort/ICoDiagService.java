package org.alrinor.odxlib201.api.comfort;

import odx201.REQUEST;
import odx201.RESPONSE;

/**
 * This interface provides access to an Odx element of type "DIAGSERVICE".
 *
 */

public interface ICoDiagService extends ICoDiagComm {
  /**
   * Returns the request element.
   *
   * @return the request element.
   */
  REQUEST getRequest();

  /**
   * Returns the positive response(s).
   * Can be more then one element.
   *
   */
  RESPONSE[] getPosResponse();
  
  /**
   * Returns the negative response(s).
   * Can be more then one element.
   * 
   */
  RESPONSE[] getNegResponse();
} // ICoDiagService
