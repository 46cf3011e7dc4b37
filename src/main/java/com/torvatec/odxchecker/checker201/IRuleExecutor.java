package com.torvatec.odxchecker.checker201;

import odx201.ODX;

/**
 * Checks an ODX-Document according to a given rule. 
 */
public interface IRuleExecutor {

    /**
     * Checks an ODX-Document according to a given rule. The messages 
     * getting written in a queue.
     * @param document The ODX-document to check. 
     * @param data Contains the data of an ODX-File.
     * It is recommended to use data from this object to prevent re-evaluation of 
     * ODX-Tree and as well prevent re-calculation of inherited items.
     * @param messageQueue The queue which the messages will be written in. The message queue also identifies the rule.
     * @param idOfRule The id of this rule; check if it is disabled. 
     */
    void execute(ODX document, IOdxDataStorage data,
            IMessageQueue messageQueue, String idOfRule);

}
