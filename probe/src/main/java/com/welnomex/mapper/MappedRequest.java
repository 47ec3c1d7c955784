package com.welnomex.mapper;

/**
 * The two names a {@link RequestMapper} gives a request; without a mapper both are the request URI.
 */
public interface MappedRequest {

    String getDRS();

    String getCRS();
}
