/*
 * Parses one state key of the older local history store into a node id, a state URL id and a
 * timestamp.
 */
package oracle.ideimpl.history;

import java.util.Date;

/**
 * A state of the older local history store, read from its key "nodeId|stateUrlId|millis".
 */
final class LocalStateImpl {
  private final Integer _nodeId;
  private final Integer _stateUrlId;
  private final Date _timestamp;

  private LocalStateImpl(Integer nodeId, Integer stateUrlId, Date timestamp) {
    _nodeId = nodeId;
    _stateUrlId = stateUrlId;
    _timestamp = timestamp;
  }

  /**
   * Splits on the pipe, so "5|2|1000" gives node 5, URL id 2 and the date 1000 ms after the epoch.
   */
  static LocalStateImpl decode(String key) {
    String[] fields = key.split("\\|");
    return new LocalStateImpl(Integer.valueOf(fields[0]), Integer.valueOf(fields[1]),
                              new Date(Long.parseLong(fields[2])));
  }

  Integer getNodeId() {
    return _nodeId;
  }

  Integer getStateUrlId() {
    return _stateUrlId;
  }

  Date getDate() {
    return _timestamp;
  }
}
