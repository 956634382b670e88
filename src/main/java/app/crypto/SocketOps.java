package app.crypto;

/* The socket-option helper interface under the name DefaultSocketOptions implements. */
public interface SocketOps extends SocketConfigurer {
}
