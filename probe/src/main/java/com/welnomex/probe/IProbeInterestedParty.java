/*
 * Callbacks for a component that wants to hear of the server's work: the before and after methods
 * come in pairs, one pair each for servlet, EJB, JMS, JDBC, data source, JCA, JNDI and MQ calls.
 */
package com.welnomex.probe;

import java.sql.Connection;

import javax.jms.MessageConsumer;
import javax.jms.QueueBrowser;
import javax.jms.QueueSender;
import javax.jms.TopicPublisher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

/**
 * Another component in the server (such as a transaction tracker) that the request hooks tell of
 * each event it registered for with {@link ProbeController#addProbeInterestedParty}.
 */
public interface IProbeInterestedParty {

    void beforeSERVLETRequest(HttpServletRequest request, HttpServletResponse response, String servletClassName);

    void afterSERVLETRequest(HttpServletRequest request, HttpServletResponse response, String servletClassName);

    void beforeEJBRequest(String beanClassName, String methodName, String key);

    /**
     * This after method, like those for JMS, JDBC, JCA and JNDI, takes no arguments. A party that
     * needs the names it got in the before call must keep them itself until the matching after
     * call.
     */
    void afterEJBRequest();

    void beforeJMSRequestSend(String queueName, String providerName, QueueSender sender);

    void beforeJMSRequestBrowse(String queueName, String providerName, QueueBrowser browser);

    void beforeJMSRequestReceive(String queueName, String providerName, MessageConsumer consumer);

    void beforeJMSRequestPublish(String topicName, String providerName, TopicPublisher publisher);

    void afterJMSRequestSend();

    void afterJMSRequestBrowse();

    void afterJMSRequestReceive();

    void afterJMSRequestPublish();

    void beforeJdbcStatement(String sql, String dataSourceName, Object statement);

    void afterJdbcStatement();

    void beforeDataSourceGetConnection(DataSource dataSource);

    /**
     * Gets the connection that the data source handed out, together with the source it came from.
     */
    void afterDataSourceGetConnection(DataSource dataSource, Connection connection);

    void beforeJcaExecute(String eisName);

    void afterJcaExecute();

    void beforeJndiLookup(String name, String providerUrl);

    void afterJndiLookup();

    void beforeMQRequest(String queueManager, String verb);

    void afterMQRequest(String queueManager, String verb);

    /**
     * The MQ get, browse and put calls pass the queue object itself along with the queue and queue
     * manager names, and the same three arguments again in their after methods.
     */
    void beforeMQRequestGet(String queueManager, String queueName, Object mqQueue);

    void afterMQRequestGet(String queueManager, String queueName, Object mqQueue);

    void beforeMQRequestBrowse(String queueManager, String queueName, Object mqQueue);

    void afterMQRequestBrowse(String queueManager, String queueName, Object mqQueue);

    void beforeMQRequestPut(String queueManager, String queueName, Object mqQueue);

    void afterMQRequestPut(String queueManager, String queueName, Object mqQueue);
}
