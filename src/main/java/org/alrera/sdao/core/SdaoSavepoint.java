package org.alrera.sdao.core;

import java.io.Serializable;

/**
 * Interface to be implemented by savepoints in the SDAO API.
 */
public interface SdaoSavepoint extends Serializable {
}
